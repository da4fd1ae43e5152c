/*
 * Keeps the latest customer-display config in a static field and reports through the optional
 * listener whether it was accepted.
 */
package com.LanlaVia.LS.util;

import com.LanlaVia.LS.config.ResponseCode;
import com.LanlaVia.LS.entity.bean.ResponseEntity;
import com.LanlaVia.LS.entity.response.CustomerShowConfigEntity;
import com.LanlaVia.LS.listener.MethodResultListener;

/**
 * 客显设置：保存当前客显配置
 */
public class CustomerShowSetter {
    private static CustomerShowConfigEntity customerShowConfig;

    public static void setCustomerShowConfig(CustomerShowConfigEntity config, MethodResultListener listener) {
        ResponseEntity responseEntity = new ResponseEntity();
        // A null config is answered with Failed and leaves the previously stored config in place.
        if (config == null) {
            responseEntity.setCode(ResponseCode.Failed);
        } else {
            customerShowConfig = config;
            responseEntity.setCode(ResponseCode.SUCCESS);
        }
        // With a null listener the call runs silently and the caller learns nothing of the
        // outcome.
        if (listener != null) {
            listener.result(responseEntity);
        }
    }
}
