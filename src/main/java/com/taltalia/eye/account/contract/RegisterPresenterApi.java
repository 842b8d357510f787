/*
 * Presenter contract for registration, given the four raw form fields, including the password
 * typed twice.
 */
package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Presenter of the register screen.
 */
public interface RegisterPresenterApi extends ActivityConfig {
    void register(String username, String pwd, String confirmPwd, String email);
}
