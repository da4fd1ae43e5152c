/*
 * Generic result wrapper with a ResponseCode, an error code, a message and a payload of type T.
 * errorCode can be set but has no getter in this class.
 */
package com.LanlaVia.LS.entity.bean;

import com.LanlaVia.LS.config.ResponseCode;

/**
 * 统一的返回结果：code、msg、data
 */
public class ResponseEntity<T> {
    private ResponseCode code;
    private ResponseCode errorCode;
    private String msg;
    private T data;

    public ResponseCode getCode() {
        return code;
    }

    public void setCode(ResponseCode code) {
        this.code = code;
    }

    public void setErrorCode(ResponseCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
