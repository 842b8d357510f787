/*
 * Links PlayLocalVideoActivity's annotated fields to layout views by id. It sends clicks on the
 * play area, capture, pause, sound and video-sign views to the single onViewClicked, which
 * switches on the view id. unbind reverses this: it nulls every field, detaches the five click
 * listeners, then calls super.unbind so the base title-bar bindings are cleared last.
 */
package com.taltalia.eye.file.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;

public class PlayLocalVideoActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  /**
   * Set to null by unbind, so a second unbind throws an IllegalStateException instead of clearing
   * twice.
   */
  private PlayLocalVideoActivity target;

  /**
   * References to the five clickable views are kept so unbind can remove their listeners.
   * Display-only views such as the seek bar and time labels need no such field.
   */
  private View viewPlayGlobal;

  private View viewCapture;

  private View viewPause;

  private View viewSound;

  private View viewVideoSign;

  @UiThread
  public PlayLocalVideoActivity_ViewBinding(final PlayLocalVideoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw as soon as an id is missing or has the wrong type, so a layout
    // mismatch fails at bind time rather than as a later null access.
    target.ivPlayWindow = Utils.findRequiredViewAsType(source, R.id.iv_file_play_video_window, "field 'ivPlayWindow'", ImageView.class);
    // A view that gets a listener is found with findRequiredView and then cast separately, because
    // the uncast view is reused for the listener and the saved reference. The quoted text names
    // both the field and the click method for the error.
    view = Utils.findRequiredView(source, R.id.rl_file_play_view, "field 'rlPlayGlobalView' and method 'onViewClicked'");
    target.rlPlayGlobalView = Utils.castView(view, R.id.rl_file_play_view, "field 'rlPlayGlobalView'", RelativeLayout.class);
    viewPlayGlobal = view;
    // The whole play area is clickable, which is how a tap on the video reaches the landscape
    // toggle in onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llPlaySeekbar = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_seekbar, "field 'llPlaySeekbar'", LinearLayout.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_current_time, "field 'tvCurrentTime'", TextView.class);
    target.sbPlayController = Utils.findRequiredViewAsType(source, R.id.sb_file_play_video_seekbar, "field 'sbPlayController'", SeekBar.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_file_play_video_total_time, "field 'tvTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_file_play_video_capture, "field 'ivCapture' and method 'onViewClicked'");
    target.ivCapture = Utils.castView(view, R.id.iv_file_play_video_capture, "field 'ivCapture'", ImageView.class);
    viewCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_play_video_pause, "field 'ivPause' and method 'onViewClicked'");
    target.ivPause = Utils.castView(view, R.id.iv_file_play_video_pause, "field 'ivPause'", ImageView.class);
    viewPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_play_video_sound, "field 'ivSound' and method 'onViewClicked'");
    target.ivSound = Utils.castView(view, R.id.iv_file_play_video_sound, "field 'ivSound'", ImageView.class);
    viewSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_play_video_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign' and method 'onViewClicked'");
    target.ivVideoSign = Utils.castView(view, R.id.iv_file_play_video_video_sign, "field 'ivVideoSign'", ImageView.class);
    viewVideoSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlayLocalVideoActivity target = this.target;
    // The target is read and cleared first, so every later step works on a local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlayWindow = null;
    target.rlPlayGlobalView = null;
    target.llPlaySeekbar = null;
    target.tvCurrentTime = null;
    target.sbPlayController = null;
    target.tvTotalTime = null;
    target.ivCapture = null;
    target.ivPause = null;
    target.ivSound = null;
    target.llBottomMenu = null;
    target.ivVideoSign = null;

    // Clearing the listeners removes the views' references to the activity held by the anonymous
    // callbacks.
    viewPlayGlobal.setOnClickListener(null);
    viewPlayGlobal = null;
    viewCapture.setOnClickListener(null);
    viewCapture = null;
    viewPause.setOnClickListener(null);
    viewPause = null;
    viewSound.setOnClickListener(null);
    viewSound = null;
    viewVideoSign.setOnClickListener(null);
    viewVideoSign = null;

    super.unbind();
  }
}
