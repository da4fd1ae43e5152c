/*
 * Wraps a UserVM as loginResult, which can only be set, not read, through this class.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 离线登录返回
 */
public class LoginResultEntity {
    private UserVM loginResult;

    public void setLoginResult(UserVM loginResult) {
        this.loginResult = loginResult;
    }
}
