/*
 * Upload outcome callback carrying no data, only success or failure.
 */
package com.LanlaVia.LS.net;

/**
 * HttpManager 上传结果
 */
public interface HttpManagerListener {
    void onSuccess();

    void onFailed();
}
