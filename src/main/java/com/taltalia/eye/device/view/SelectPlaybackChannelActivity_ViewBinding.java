/*
 * Binds the views of SelectPlaybackChannelActivity by resource id and wires its clicks. The
 * constructor finds each required view in the source view, casts it and stores it in the
 * activity's field. Five clickable views get a DebouncingOnClickListener that forwards to
 * onViewClicked and are also kept here, so unbind can remove the listeners later. unbind clears
 * the target first, so a second call fails, and then nulls every bound field and listener.
 */
package com.taltalia.eye.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class SelectPlaybackChannelActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set back to null by unbind, which marks the bindings as
   * cleared.
   */
  private SelectPlaybackChannelActivity target;

  /**
   * The clickable views are kept only so unbind can detach their listeners.
   */
  private View viewIvBack;

  private View viewIvAdd;

  private View viewIvConfirm;

  private View viewBtToPreview;

  private View viewLlShowMode;

  @UiThread
  public SelectPlaybackChannelActivity_ViewBinding(final SelectPlaybackChannelActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is not in the source view.
    view = Utils.findRequiredView(source, R.id.device_iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.device_iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_iv_add, "field 'ivAdd' and method 'onViewClicked'");
    target.ivAdd = Utils.castView(view, R.id.device_iv_add, "field 'ivAdd'", ImageView.class);
    viewIvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_iv_confirm, "field 'ivConfirm' and method 'onViewClicked'");
    target.ivConfirm = Utils.castView(view, R.id.device_iv_confirm, "field 'ivConfirm'", ImageView.class);
    viewIvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handling are found and cast in one call.
    target.rgOption = Utils.findRequiredViewAsType(source, R.id.device_rg_option, "field 'rgOption'", RadioGroup.class);
    target.rbOptionDevice = Utils.findRequiredViewAsType(source, R.id.device_rb_option_channel_list, "field 'rbOptionDevice'", RadioButton.class);
    target.rbOptionCollectChannel = Utils.findRequiredViewAsType(source, R.id.device_rb_option_collect_channel, "field 'rbOptionCollectChannel'", RadioButton.class);
    target.ivShowMode = Utils.findRequiredViewAsType(source, R.id.device_iv_show_mode, "field 'ivShowMode'", ImageView.class);
    target.elvChannelList = Utils.findRequiredViewAsType(source, R.id.device_elv_channel_list, "field 'elvChannelList'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.device_bt_to_preview, "field 'btToPreview' and method 'onViewClicked'");
    target.btToPreview = Utils.castView(view, R.id.device_bt_to_preview, "field 'btToPreview'", Button.class);
    viewBtToPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llParent = Utils.findRequiredViewAsType(source, R.id.device_ll_select_channel_parent, "field 'llParent'", LinearLayout.class);
    // The show-mode container is bound only for its clicks and has no field in the activity.
    view = Utils.findRequiredView(source, R.id.device_ll_show_mode, "method 'onViewClicked'");
    viewLlShowMode = view;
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
    SelectPlaybackChannelActivity target = this.target;
    // The target is read and nulled first, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivAdd = null;
    target.ivConfirm = null;
    target.rgOption = null;
    target.rbOptionDevice = null;
    target.rbOptionCollectChannel = null;
    target.ivShowMode = null;
    target.elvChannelList = null;
    target.btToPreview = null;
    target.llParent = null;

    // Removing the listeners means the views no longer hold references back to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvAdd.setOnClickListener(null);
    viewIvAdd = null;
    viewIvConfirm.setOnClickListener(null);
    viewIvConfirm = null;
    viewBtToPreview.setOnClickListener(null);
    viewBtToPreview = null;
    viewLlShowMode.setOnClickListener(null);
    viewLlShowMode = null;
  }
}
