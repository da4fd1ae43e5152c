/*
 * Maps each runtime environment to an environment string and a server domain, both fixed at
 * construction. The env string does not always match the constant name.
 */
package com.LanlaVia.LS.enums;

/**
 * 运行环境：env 为 DomainManager 比对的环境值，domain 为该环境的服务器域名（占位主机）
 */
public enum EnvironmentEnum {
    /**
     * For prod the env string is "pro", not "prod", so a match on environment value must use
     * getEnv(), not name().
     */
    prod("pro", "pos-prod.example"),
    pre("pre", "pos-pre.example"),
    sit("sit", "pos-sit.example"),
    yapi("yapi", "pos-yapi.example"),
    dev("dev", "pos-dev.example"),
    uat("uat", "pos-uat.example"),
    sim("sim", "pos-sim.example"),
    pet("pet", "pos-pet.example"),
    vip("vip", "pos-vip.example");

    private String env;
    private String domain;

    EnvironmentEnum(String env, String domain) {
        this.env = env;
        this.domain = domain;
    }

    public String getEnv() {
        return env;
    }

    public String getDomain() {
        return domain;
    }
}
