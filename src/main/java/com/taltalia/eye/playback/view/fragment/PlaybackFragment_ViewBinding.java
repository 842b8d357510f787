/*
 * Binds ten views of PlaybackFragment's layout to its fields on top of the bindings made by
 * PlayWindowBaseFragment_ViewBinding. The superclass constructor runs first, then each required
 * view is found by id and cast to its field type. unbind clears these ten fields and then
 * delegates to the superclass, so both levels are released in one call.
 */
package com.taltalia.eye.playback.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment_ViewBinding;

public class PlaybackFragment_ViewBinding extends PlayWindowBaseFragment_ViewBinding {
  private PlaybackFragment target;

  @UiThread
  public PlaybackFragment_ViewBinding(PlaybackFragment target, View source) {
    super(target, source);

    this.target = target;

    // The navigation bar is stored as a plain View; the other nine fields are cast to their widget
    // types.
    target.layoutTopNavigationBar = Utils.findRequiredView(source, R.id.playback_layout_navigation_bar, "field 'layoutTopNavigationBar'");
    target.rbRecord = Utils.findRequiredViewAsType(source, R.id.playback_rb_record, "field 'rbRecord'", RadioButton.class);
    target.rbPhoto = Utils.findRequiredViewAsType(source, R.id.playback_rb_photo, "field 'rbPhoto'", RadioButton.class);
    target.rgNavigation = Utils.findRequiredViewAsType(source, R.id.playback_rg_navigation, "field 'rgNavigation'", RadioGroup.class);
    target.flTimerShaft = Utils.findRequiredViewAsType(source, R.id.playback_fl_timer_shaft, "field 'flTimerShaft'", FrameLayout.class);
    target.llPlaybackParams = Utils.findRequiredViewAsType(source, R.id.playback_ll_playback_params, "field 'llPlaybackParams'", LinearLayout.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.playback_tv_type, "field 'tvType'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.playback_tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvSearchDate = Utils.findRequiredViewAsType(source, R.id.playback_tv_search_date, "field 'tvSearchDate'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaybackFragment target = this.target;
    // The check comes before super.unbind, so a second call throws without reaching the superclass
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutTopNavigationBar = null;
    target.rbRecord = null;
    target.rbPhoto = null;
    target.rgNavigation = null;
    target.flTimerShaft = null;
    target.llPlaybackParams = null;
    target.tvType = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvSearchDate = null;

    // The superclass unbind runs last, after this class's fields are cleared.
    super.unbind();
  }
}
