/*
 * Callback that receives either the response body text or the failure of one request.
 */
package com.example.mylibrary.net;

/**
 * 网络请求回调
 */
public interface HttpCallback {
    void onSuccess(String result);

    void onFailed(Throwable ex);
}
