/*
 * Callback that reports only whether an operation succeeded, as one boolean.
 */
package com.LanlaVia.LS.listener;

/**
 * 只报告成功与否的简单回调
 */
public interface SmapleListener {
    void result(boolean result);
}
