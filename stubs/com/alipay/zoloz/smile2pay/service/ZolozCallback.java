/*
 * Stand-in for the Zoloz smile-to-pay callback (see Zoloz).
 */
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map response);
}
