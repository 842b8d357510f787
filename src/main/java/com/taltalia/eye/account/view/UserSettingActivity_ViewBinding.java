/*
 * Binds UserSettingActivity's password-change text view to its field and sends its debounced
 * clicks to onViewClicked, then undoes both on unbind before handing the rest to the title-bar
 * base binding.
 */
package com.taltalia.eye.account.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class UserSettingActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  private UserSettingActivity activity;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  private View clickedView;

  @UiThread
  public UserSettingActivity_ViewBinding(final UserSettingActivity target, View source) {
    super(target, source);

    this.activity = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_account_modify_user_pwd, "field 'tvModifyUserPwd' and method 'onViewClicked'");
    target.tvModifyUserPwd = Utils.castView(view, R.id.tv_account_modify_user_pwd, "field 'tvModifyUserPwd'", TextView.class);
    clickedView = view;
    clickedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserSettingActivity target = activity;
    // A second unbind fails at once, because the first unbind clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tvModifyUserPwd = null;

    clickedView.setOnClickListener(null);
    clickedView = null;

    super.unbind();
  }
}
