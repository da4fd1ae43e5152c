/*
 * Read-only login parameters; with no setters, the values can only come from reflection-based
 * parsing.
 */
package com.LanlaVia.LS.entity.request;

/**
 * 离线登录参数（页面 JSON）
 */
public class LoginEntity {
    private String account;
    private String password;
    private String username;
    private String shopcode;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getShopcode() {
        return shopcode;
    }
}
