/*
 * Result callback for HttpHelperCustom: the response body on success, or an error message.
 */
package com.LanlaVia.LS.net;

/**
 * HttpHelperCustom 的回调
 */
public interface HttpCallbackCustom {
    void onSuccess(String result);

    void onFailed(String ex);
}
