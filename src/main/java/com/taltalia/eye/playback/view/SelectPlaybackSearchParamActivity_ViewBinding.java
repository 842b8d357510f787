/*
 * Binds the views of the playback search screen into the activity's fields and sends clicks on the
 * date, start time, end time, record type, channel and search views to onViewClicked, which tells
 * them apart by the view passed in. The constructor finds each view and attaches its listener.
 * unbind clears the fields and listeners and may run only once.
 */
package com.taltalia.eye.playback.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

/**
 * Binds the SelectPlaybackSearchParamActivity views and routes the channel, date, start, end,
 * type and search views to onViewClicked.
 */
public class SelectPlaybackSearchParamActivity_ViewBinding implements Unbinder {
  private SelectPlaybackSearchParamActivity target;

  /**
   * The clickable views are also kept here so unbind can detach their listeners after the
   * activity's fields are nulled.
   */
  private View viewRlSearchDate;
  private View viewRlStartTime;
  private View viewRlEndTime;
  private View viewRlSearchType;
  private View viewRlSelectChannels;
  private View viewBtSearch;

  @UiThread
  public SelectPlaybackSearchParamActivity_ViewBinding(final SelectPlaybackSearchParamActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
    // missing from the layout or the view has another type, so a layout change fails at bind time.
    target.llParent = Utils.findRequiredViewAsType(source, R.id.playback_ll_select_search_param, "field 'llParent'", LinearLayout.class);
    target.tvChannelName = Utils.findRequiredViewAsType(source, R.id.device_tv_select_channels, "field 'tvChannelName'", TextView.class);
    // The view is looked up once as a plain View for the listener and then cast for the field;
    // castView throws if it is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.playback_rl_search_date, "field 'rlSearchDate' and method 'onViewClicked'");
    target.rlSearchDate = Utils.castView(view, R.id.playback_rl_search_date, "field 'rlSearchDate'", RelativeLayout.class);
    viewRlSearchDate = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap acts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed on, so onViewClicked can tell by id which of the six
        // views fired.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_rl_start_time, "field 'rlStartTime' and method 'onViewClicked'");
    target.rlStartTime = Utils.castView(view, R.id.device_rl_start_time, "field 'rlStartTime'", RelativeLayout.class);
    viewRlStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_rl_end_time, "field 'rlEndTime' and method 'onViewClicked'");
    target.rlEndTime = Utils.castView(view, R.id.device_rl_end_time, "field 'rlEndTime'", RelativeLayout.class);
    viewRlEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.device_tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.device_tv_end_time, "field 'tvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_channel_type, "field 'rlSearchType' and method 'onViewClicked'");
    target.rlSearchType = Utils.castView(view, R.id.rl_channel_type, "field 'rlSearchType'", RelativeLayout.class);
    viewRlSearchType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSearchType = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvSearchType'", TextView.class);
    target.tvSearchDate = Utils.findRequiredViewAsType(source, R.id.playback_tv_search_date, "field 'tvSearchDate'", TextView.class);
    // The clickable channel row is a separate view from the tvChannelName text bound above.
    view = Utils.findRequiredView(source, R.id.device_rl_select_channels, "field 'rlSelectChannels' and method 'onViewClicked'");
    target.rlSelectChannels = Utils.castView(view, R.id.device_rl_select_channels, "field 'rlSelectChannels'", RelativeLayout.class);
    viewRlSelectChannels = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The search button goes through the same onViewClicked as the rows.
    view = Utils.findRequiredView(source, R.id.to_playback, "field 'btSearch' and method 'onViewClicked'");
    target.btSearch = Utils.castView(view, R.id.to_playback, "field 'btSearch'", Button.class);
    viewBtSearch = view;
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
    SelectPlaybackSearchParamActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read null, so code that runs later must not use them.
    target.llParent = null;
    target.tvChannelName = null;
    target.rlSearchDate = null;
    target.rlStartTime = null;
    target.rlEndTime = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.rlSearchType = null;
    target.tvSearchType = null;
    target.tvSearchDate = null;
    target.rlSelectChannels = null;
    target.btSearch = null;

    // Removing the listeners stops the views from holding click handlers that reference the
    // activity.
    viewRlSearchDate.setOnClickListener(null);
    viewRlSearchDate = null;
    viewRlStartTime.setOnClickListener(null);
    viewRlStartTime = null;
    viewRlEndTime.setOnClickListener(null);
    viewRlEndTime = null;
    viewRlSearchType.setOnClickListener(null);
    viewRlSearchType = null;
    viewRlSelectChannels.setOnClickListener(null);
    viewRlSelectChannels = null;
    viewBtSearch.setOnClickListener(null);
    viewBtSearch = null;
  }
}
