/*
 * Callback that receives a ResponseEntity once a method has finished running.
 */
package com.LanlaVia.LS.listener;

import com.LanlaVia.LS.entity.bean.ResponseEntity;

/**
 * 方法执行结果回调
 */
public interface MethodResultListener {
    void result(ResponseEntity responseEntity);
}
