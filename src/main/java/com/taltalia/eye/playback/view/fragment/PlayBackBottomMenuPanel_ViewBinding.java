/*
 * Binds the panel's three speed and preview buttons to its fields and routes their taps to
 * onViewClicked. The constructor finds each required view in source and casts it to its field
 * type. Each click listener is a DebouncingOnClickListener, and the view is kept so unbind can
 * detach it. unbind clears the fields and listeners once; a second call throws.
 */
package com.taltalia.eye.playback.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.widget.BadgeImageView;

public class PlayBackBottomMenuPanel_ViewBinding implements Unbinder {
  private PlayBackBottomMenuPanel target;

  private View rewindSpeedView;

  private View forwardSpeedView;

  private View jumpPreviewView;

  @UiThread
  public PlayBackBottomMenuPanel_ViewBinding(PlayBackBottomMenuPanel target, View source) {
    this.target = target;

    View view;
    // ButterKnife fails with an exception naming the field and method when the id is not in the
    // layout.
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed' and method 'onViewClicked'");
    target.ivRewindSpeed = Utils.castView(view, R.id.playback_iv_menu_rewind_speed, "field 'ivRewindSpeed'", BadgeImageView.class);
    rewindSpeedView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed' and method 'onViewClicked'");
    target.ivForwardSpeed = Utils.castView(view, R.id.playback_iv_menu_forward_speed, "field 'ivForwardSpeed'", BadgeImageView.class);
    forwardSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview' and method 'onViewClicked'");
    target.ivJumpPreview = Utils.castView(view, R.id.playback_iv_menu_jump_preview, "field 'ivJumpPreview'", ImageView.class);
    jumpPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayBackBottomMenuPanel target = this.target;
    // target is set to null before cleanup, so a repeated unbind fails here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRewindSpeed = null;
    target.ivForwardSpeed = null;
    target.ivJumpPreview = null;

    // Listeners are removed so the views no longer point back at the panel.
    rewindSpeedView.setOnClickListener(null);
    rewindSpeedView = null;
    forwardSpeedView.setOnClickListener(null);
    forwardSpeedView = null;
    jumpPreviewView.setOnClickListener(null);
    jumpPreviewView = null;
  }
}
