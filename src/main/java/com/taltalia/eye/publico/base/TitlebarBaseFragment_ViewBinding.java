/*
 * Binds the title bar of a TitlebarBaseFragment: the constructor looks up titlebar_layout in the
 * source view and stores it in mTitlebar, which stays null when absent; unbind clears the field
 * and throws on a second call.
 */
package com.taltalia.eye.publico.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.dorbenix.eye.R;

public class TitlebarBaseFragment_ViewBinding implements Unbinder {
  private TitlebarBaseFragment target;

  @UiThread
  public TitlebarBaseFragment_ViewBinding(TitlebarBaseFragment target, View source) {
    this.target = target;

    target.mTitlebar = source.findViewById(R.id.titlebar_layout);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitlebarBaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitlebar = null;
  }
}
