/*
 * Callback contract that reports a download's start with its size, its progress as current and
 * total size, an error code, and completion.
 */
package com.example.mylibrary.net;

/**
 * 文件下载进度回调
 */
public interface DownloadProgressCallback {
    void onStart(int fileSize);

    void onLoading(int currentSize, int fileSize);

    void onError(int errorCode);

    void onFinish();
}
