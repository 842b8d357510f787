/*
 * Plain holder of account credentials. The two three-argument constructors fill either the local
 * flag, for login, or the e-mail, for register, and leave the other at false or null.
 */
package com.taltalia.eye.device;

/**
 * Account credentials handed to login and register: user name, password, e-mail and whether the
 * login is local (no cloud account).
 */
public class DeviceSearchInfo {
    private String username;
    private String pwd;
    private String email;
    private boolean localLogin;

    public DeviceSearchInfo() {
    }

    public DeviceSearchInfo(String username, String pwd, boolean localLogin) {
        this.username = username;
        this.pwd = pwd;
        this.localLogin = localLogin;
    }

    public DeviceSearchInfo(String username, String pwd, String email) {
        this.username = username;
        this.pwd = pwd;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Null unless built with the e-mail constructor, since there is no setter for it.
     */
    public String getEmail() {
        return email;
    }

    /**
     * False unless set by the login constructor or by setLocalLogin.
     */
    public boolean isLocalLogin() {
        return localLogin;
    }

    public void setLocalLogin(boolean localLogin) {
        this.localLogin = localLogin;
    }
}
