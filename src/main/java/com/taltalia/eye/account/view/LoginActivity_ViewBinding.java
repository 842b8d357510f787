/*
 * Connects LoginActivity's view fields to the inflated layout by id, sends clicks on five of those
 * views to its onViewClicked, and undoes all of this in unbind. The constructor looks up each view
 * in source using ButterKnife helpers, which throw if an id is missing or has the wrong type, and
 * put the quoted text in the error message. The five clickable views are also kept here so that
 * unbind can clear their listeners after dropping its activity reference. Calling unbind a second
 * time throws.
 */
package com.taltalia.eye.account.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null target means the bindings are already cleared.
   */
  private LoginActivity target;

  private View viewBtLogin;

  private View viewBtRegister;

  private View viewTvFreeLogin;

  private View viewTvForgotPwd;

  private View viewIvSetting;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Holds each clickable view in turn, so it can be cast into the activity's field and also be
    // given a listener.
    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserName'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.cbRememberPwd = Utils.findRequiredViewAsType(source, R.id.cb_login_remember_pwd, "field 'cbRememberPwd'", CheckBox.class);
    target.cbAutoLogin = Utils.findRequiredViewAsType(source, R.id.cb_login_auto_login, "field 'cbAutoLogin'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", Button.class);
    viewBtLogin = view;
    // Every listener passes the tapped view to onViewClicked, which decides what to do from the
    // view's id, so one method serves all five views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_register, "field 'btRegister' and method 'onViewClicked'");
    target.btRegister = Utils.castView(view, R.id.bt_register, "field 'btRegister'", Button.class);
    viewBtRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_free_login, "field 'tvFreeLogin' and method 'onViewClicked'");
    target.tvFreeLogin = Utils.castView(view, R.id.tv_free_login, "field 'tvFreeLogin'", TextView.class);
    viewTvFreeLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_pwd, "field 'tvforgotPwd' and method 'onViewClicked'");
    target.tvforgotPwd = Utils.castView(view, R.id.tv_forgot_pwd, "field 'tvforgotPwd'", TextView.class);
    viewTvForgotPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = Utils.castView(view, R.id.account_iv_setting, "field 'ivSetting'", ImageView.class);
    viewIvSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without clicks are found and cast in one step, and are not kept in this object.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.account_iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.account_tv_app_name, "field 'tvAppName'", TextView.class);
    target.llBottomLogo = Utils.findRequiredViewAsType(source, R.id.account_login_ll_bottom_logo, "field 'llBottomLogo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled first, so a repeated unbind hits the exception
    // above instead of clearing twice.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views.
    target.etUserName = null;
    target.etPwd = null;
    target.cbRememberPwd = null;
    target.cbAutoLogin = null;
    target.btLogin = null;
    target.btRegister = null;
    target.tvFreeLogin = null;
    target.tvforgotPwd = null;
    target.ivSetting = null;
    target.ivLogo = null;
    target.tvAppName = null;
    target.llBottomLogo = null;

    // Clears the listeners, since each one captures the activity; the stored views are then
    // nulled.
    viewBtLogin.setOnClickListener(null);
    viewBtLogin = null;
    viewBtRegister.setOnClickListener(null);
    viewBtRegister = null;
    viewTvFreeLogin.setOnClickListener(null);
    viewTvFreeLogin = null;
    viewTvForgotPwd.setOnClickListener(null);
    viewTvForgotPwd = null;
    viewIvSetting.setOnClickListener(null);
    viewIvSetting = null;
  }
}
