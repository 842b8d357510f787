/*
 * Binds the bottom menu panel's views to fields of a BottomMenuPanel through ButterKnife and later
 * undoes the binding. The constructor looks up eleven views in the given source view and stores
 * them on the target. It also wires two clickable views, the collect icon and the playback jump
 * button, to the target's onViewClicked. unbind may run only once: it clears every bound field and
 * both click listeners, so the panel stops holding these views after teardown.
 */
package com.taltalia.eye.preview.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class BottomMenuPanel_ViewBinding implements Unbinder {
  private BottomMenuPanel target;

  /**
   * Kept only so unbind can detach the click listener set on the collect icon.
   */
  private View viewCollect;

  private View viewJumpPlayback;

  @UiThread
  public BottomMenuPanel_ViewBinding(final BottomMenuPanel target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view has another type, so the
    // layout must contain all of these ids.
    target.rbMainStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_main_stream, "field 'rbMainStream'", RadioButton.class);
    target.rbSubStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_sub_stream, "field 'rbSubStream'", RadioButton.class);
    target.rbThirdStream = Utils.findRequiredViewAsType(source, R.id.preview_rb_third_stream, "field 'rbThirdStream'", RadioButton.class);
    target.rgStreamGroup = Utils.findRequiredViewAsType(source, R.id.preview_rg_stream_group, "field 'rgStreamGroup'", RadioGroup.class);
    target.llStreamGroup = Utils.findRequiredViewAsType(source, R.id.preview_ll_menu_second_stream, "field 'llStreamGroup'", LinearLayout.class);
    // Looked up once and reused for both the field and the listener; castView then checks that it
    // is an ImageView.
    view =     Utils.findRequiredView(source, R.id.preview_iv_menu_collect, "field 'ivCollect' and method 'onViewClicked'");
        target.ivCollect = Utils.castView(view, R.id.preview_iv_menu_collect, "field 'ivCollect'", ImageView.class);
    viewCollect = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // handled, so a quick double tap reaches onViewClicked once. Both clickable views share
    // onViewClicked, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rbAutoLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_auto_light, "field 'rbAutoLight'", RadioButton.class);
    target.rbOpenLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_open_light, "field 'rbOpenLight'", RadioButton.class);
    target.rbCloseLight = Utils.findRequiredViewAsType(source, R.id.preview_rb_close_light, "field 'rbCloseLight'", RadioButton.class);
    target.rgLightGroup = Utils.findRequiredViewAsType(source, R.id.preview_rg_smart_light_group, "field 'rgLightGroup'", RadioGroup.class);
    target.llMenuSecondLight = Utils.findRequiredViewAsType(source, R.id.preview_ll_menu_second_smart_light, "field 'llMenuSecondLight'", LinearLayout.class);
    // This button is only wired to a click; no field on the target holds it.
    view =     Utils.findRequiredView(source, R.id.preview_btn_menu_jump_playback, "method 'onViewClicked'");
    viewJumpPlayback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomMenuPanel target = this.target;
    // A second unbind finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbMainStream = null;
    target.rbSubStream = null;
    target.rbThirdStream = null;
    target.rgStreamGroup = null;
    target.llStreamGroup = null;
    target.ivCollect = null;
    target.rbAutoLight = null;
    target.rbOpenLight = null;
    target.rbCloseLight = null;
    target.rgLightGroup = null;
    target.llMenuSecondLight = null;

    // Removing the listeners stops the views from keeping the target reachable through the
    // anonymous listeners, which capture it.
    viewCollect.setOnClickListener(null);
    viewCollect = null;
    viewJumpPlayback.setOnClickListener(null);
    viewJumpPlayback = null;
  }
}
