/*
 * Stand-in for the Alipay IoT SDK's APIManager. The real SDK binds to the IoT service app
 * (com.alipay.iot.service), which is not on this device; this one reports that init failed.
 */
package com.alipay.iot.sdk;

import android.content.Context;

public class APIManager {
    private static final APIManager INSTANCE = new APIManager();

    public static class APIInitException extends Exception {
        public APIInitException(String message) {
            super(message);
        }
    }

    public static APIManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appId, InitFinishCallback callback) throws APIInitException {
        callback.initFinished(false);
    }
}
