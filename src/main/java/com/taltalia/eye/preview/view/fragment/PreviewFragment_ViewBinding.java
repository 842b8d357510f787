/*
 * Extends the base play-window binding to attach the preview screen's own views to a
 * PreviewFragment. The parent constructor runs first, so its fields are bound before the ten
 * preview views here. unbind reverses that order: it clears these fields and then hands off to the
 * parent. Every lookup is required, so a layout missing any of these ids fails as soon as the
 * binding is built.
 */
package com.taltalia.eye.preview.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment_ViewBinding;
import com.taltalia.eye.preview.widget.PreviewLayout;
import com.taltalia.eye.preview.widget.VerticalMenuLayout;
import com.taltalia.eye.preview.widget.WindowMenuLayout;
import com.taltalia.eye.publico.widget.CircleFlowIndicator;
import com.taltalia.eye.publico.widget.HorizontalListView;

public class PreviewFragment_ViewBinding extends PlayWindowBaseFragment_ViewBinding {
  /**
   * Held apart from the parent's reference so this class can clear its own fields and detect a
   * repeated unbind.
   */
  private PreviewFragment target;

  @UiThread
  public PreviewFragment_ViewBinding(PreviewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.llPreviewLayout = Utils.findRequiredViewAsType(source, R.id.rl_preview, "field 'llPreviewLayout'", PreviewLayout.class);
    // layoutDevList and bottomMenuLayout are bound as plain View, so no type check is made for
    // them.
    target.layoutDevList = Utils.findRequiredView(source, R.id.layout_dev_list, "field 'layoutDevList'");
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.bottomMenuLayout = Utils.findRequiredView(source, R.id.menu_layout_container, "field 'bottomMenuLayout'");
    target.mVerticalMenu = Utils.findRequiredViewAsType(source, R.id.menu_vertical, "field 'mVerticalMenu'", VerticalMenuLayout.class);
    target.llWindowMenu = Utils.findRequiredViewAsType(source, R.id.preview_ll_window_menu, "field 'llWindowMenu'", WindowMenuLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleFlowIndicator.class);
    target.hlvDevListView = Utils.findRequiredViewAsType(source, R.id.hlv_dev_list, "field 'hlvDevListView'", HorizontalListView.class);
    target.progressDev = Utils.findRequiredViewAsType(source, R.id.progress_dev, "field 'progressDev'", ProgressBar.class);
    target.ivRefreshDev = Utils.findRequiredViewAsType(source, R.id.iv_refresh_dev, "field 'ivRefreshDev'", ImageView.class);
  }

  @Override
  public void unbind() {
    PreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call throws above rather than running
    // the teardown twice.
    this.target = null;

    target.llPreviewLayout = null;
    target.layoutDevList = null;
    target.tvSpeed = null;
    target.bottomMenuLayout = null;
    target.mVerticalMenu = null;
    target.llWindowMenu = null;
    target.indicator = null;
    target.hlvDevListView = null;
    target.progressDev = null;
    target.ivRefreshDev = null;

    // Called last so the parent clears its bindings after the subclass ones; leaving it out would
    // keep the parent's fields set.
    super.unbind();
  }
}
