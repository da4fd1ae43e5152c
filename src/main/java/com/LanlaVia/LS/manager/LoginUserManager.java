/*
 * Keeps the login flag, the current user and the shop configuration in one lazily created shared
 * instance; the setters replace values without any checks.
 */
package com.LanlaVia.LS.manager;

import com.LanlaVia.LS.entity.response.ShopConfigEntity;
import com.LanlaVia.LS.entity.response.UserEntity;

/**
 * 当前登录的用户与门店配置
 */
public class LoginUserManager {
    private static LoginUserManager instance;
    private boolean login;
    /**
     * Starts as an empty UserEntity, so getUserEntity returns an object before any login unless
     * setUserEntity is later given null.
     */
    private UserEntity userEntity = new UserEntity();
    private ShopConfigEntity config;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public static synchronized LoginUserManager getInstance() {
        if (instance == null) {
            instance = new LoginUserManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }

    public void setConfig(ShopConfigEntity config) {
        this.config = config;
    }
}
