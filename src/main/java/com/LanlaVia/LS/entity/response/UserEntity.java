/*
 * Stores the logged-in user and shop as one xUtils table row keyed by userid. Every column is a
 * String, including the flags isRemember and gray and the expiry time, so any comparison on them
 * is textual. pwd, username, account, tel, expirestime and isRemember have setters but no getters,
 * and branchname has a getter but no setter. Those values can be written here or read here, but
 * not both through this class.
 */
package com.LanlaVia.LS.entity.response;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户（门店）信息，以用户 id 为主键
 */
@Table(name = "UserEntity")
public class UserEntity {
    /**
     * autoGen is false, so the table does not create this key. It must be assigned before the row
     * is saved.
     */
    @Column(name = "userid", isId = true, autoGen = false)
    private String userid;
    @Column(name = "shopcode")
    private String shopcode;
    @Column(name = "shopname")
    private String shopname;
    @Column(name = "branchcode")
    private String branchcode;
    /**
     * Has a getter but no setter here, so it is filled only by the database layer.
     */
    @Column(name = "branchname")
    private String branchname;
    /**
     * Holds the access code from the login flow. It is the only credential column with both a
     * getter and a setter.
     */
    @Column(name = "access_code")
    private String access_code;
    @Column(name = "pwd")
    private String pwd;
    @Column(name = "username")
    private String username;
    @Column(name = "account")
    private String account;
    @Column(name = "servercode")
    private String servercode;
    @Column(name = "tel")
    private String tel;
    @Column(name = "expirestime")
    private String expirestime;
    @Column(name = "isRemember")
    private String isRemember;
    /**
     * A string flag with a getter only; nothing in this class sets it.
     */
    @Column(name = "gray")
    private String gray;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getBranchcode() {
        return branchcode;
    }

    public void setBranchcode(String branchcode) {
        this.branchcode = branchcode;
    }

    public String getBranchname() {
        return branchname;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getServercode() {
        return servercode;
    }

    public void setServercode(String servercode) {
        this.servercode = servercode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setExpirestime(String expirestime) {
        this.expirestime = expirestime;
    }

    public void setIsRemember(String isRemember) {
        this.isRemember = isRemember;
    }

    public String getGray() {
        return gray;
    }
}
