/*
 * Stand-in for the Alipay IoT SDK's init callback (see APIManager).
 */
package com.alipay.iot.sdk;

public interface InitFinishCallback {
    void initFinished(boolean success);
}
