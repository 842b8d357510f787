/*
 * Binds the view with id gv_windows to PlayWindowBaseFragment's mPagedDragDropGrid after the
 * parent binding runs, failing through Utils.findRequiredViewAsType when that view is missing or
 * of another type; unbind clears the field, then the parent bindings.
 */
package com.taltalia.eye.play.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

public class PlayWindowBaseFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
  private PlayWindowBaseFragment target;

  @UiThread
  public PlayWindowBaseFragment_ViewBinding(PlayWindowBaseFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mPagedDragDropGrid = Utils.findRequiredViewAsType(source, R.id.gv_windows, "field 'mPagedDragDropGrid'", PagedDragDropGrid.class);
  }

  @Override
  public void unbind() {
    PlayWindowBaseFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPagedDragDropGrid = null;

    super.unbind();
  }
}
