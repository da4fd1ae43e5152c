package com.welrarex.middlewareInterface;

/**
 * 异常状态码
 */
public final class ExceptionCode {
    /**
     * 没有异常
     */
    public static final int Exception_Not = 0;
    /**
     * 过期
     */
    public static final int Exception_Expire = 1;
    /**
     * Token 出错
     */
    public static final int Exception_Token = 2;
    /**
     * 设备信息出错
     */
    public static final int Exception_DeviceInfo = 3;
    /**
     * 服务器出错
     */
    public static final int Exception_Server = 4;
    /**
     * 内部错误
     */
    public static final int Exception_Internal = 5;

    /**
     * 不支持
     */
    public static final int Exception_Not_Support = 6;
    /**
     * 无效的代码
     */
    public static final int Exception_InvalidCode = 7;
}
