/*
 * Binds the title bar of a TitlebarBaseActivity: the constructor looks up titlebar_layout in the
 * source view and stores it in mTitlebar, which stays null when absent; unbind clears the field
 * and throws on a second call.
 */
package com.taltalia.eye.publico.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.dorbenix.eye.R;

public class TitlebarBaseActivity_ViewBinding implements Unbinder {
  private TitlebarBaseActivity target;

  @UiThread
  public TitlebarBaseActivity_ViewBinding(TitlebarBaseActivity target, View source) {
    this.target = target;

    target.mTitlebar = source.findViewById(R.id.titlebar_layout);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitlebarBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
  }
}
