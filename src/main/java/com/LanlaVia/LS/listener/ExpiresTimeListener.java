package com.LanlaVia.LS.listener;

/**
 * 获取账号过期时间的回调
 */
public interface ExpiresTimeListener {
    /**
     * @param time 过期时间，没有匹配的应用时为 ""
     */
    void success(String time);

    void fail(String msg);
}
