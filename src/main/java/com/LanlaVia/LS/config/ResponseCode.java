/*
 * Result codes stored in the code and errorCode fields of ResponseEntity.
 */
package com.LanlaVia.LS.config;

/**
 * 返回码
 */
public enum ResponseCode {
    SUCCESS, Failed, CheckTimeFailed
}
