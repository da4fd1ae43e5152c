/*
 * Pairs the offline-login user row with its shop configuration. Both can be set but not read
 * through this class.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 离线登录返回的用户信息与门店配置
 */
public class UserVM {
    private UserEntity user_info;
    private ShopConfigEntity config;

    public void setUser_info(UserEntity user_info) {
        this.user_info = user_info;
    }

    public void setConfig(ShopConfigEntity config) {
        this.config = config;
    }
}
