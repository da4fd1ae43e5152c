/*
 * Holds the page's post-login parameters. It has only getters and no constructor arguments, so its
 * fields are filled only by reflective deserialization.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 在线登录后续处理参数（页面 JSON）
 */
public class loginAfterEntity {
    private String access_code;
    private String deviceId;
    private String isRemember;
    private String pwd;
    private String servercode;

    public String getAccess_code() {
        return access_code;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIsRemember() {
        return isRemember;
    }

    public String getPwd() {
        return pwd;
    }

    public String getServercode() {
        return servercode;
    }
}
