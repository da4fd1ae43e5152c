package com.LanlaVia.LS.util;

import com.example.mylibrary.utils.L;

import java.io.File;

/**
 * 异常记录
 */
public class ExceptionUtils {

    /**
     * 记录一条业务异常（写入日志）
     *
     * @param tag      类
     * @param method   方法
     * @param title    业务名
     * @param code     异常码（601 json，602 数据库 …）
     * @param msg      异常信息
     * @param desc     说明
     * @param deviceId 设备号
     * @param shopcode 商户号
     */
    public static void capture(String tag, String method, String title, int code, String msg, String desc, String deviceId, String shopcode) {
        L.e(tag, "[" + code + "] " + method + " " + title + "：" + desc + "；" + msg + "；device=" + deviceId + "，shop=" + shopcode);
    }

    public static boolean fileIsExist(String path) {
        return new File(path).exists();
    }
}
