/*
 * Holds a cashier-side pay method code and its realincome flag as strings, filled reflectively
 * since only getters exist.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 收银端支付方式（缓存 payTypePos）
 */
public class PayTypePosEntity {
    private String paytypecode;
    private String realincome;

    public String getPaytypecode() {
        return paytypecode;
    }

    public String getRealincome() {
        return realincome;
    }
}
