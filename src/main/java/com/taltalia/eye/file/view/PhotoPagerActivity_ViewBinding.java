/*
 * Links PhotoPagerActivity's annotated fields to layout views by id and routes share and delete
 * clicks to onViewClicked. unbind undoes this. The constructor calls super first so the base
 * title-bar bindings exist. unbind clears this class's references before calling super.unbind.
 */
package com.taltalia.eye.file.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseActivity_ViewBinding;
import com.taltalia.eye.publico.widget.HackyViewPager;

public class PhotoPagerActivity_ViewBinding extends TitlebarBaseActivity_ViewBinding {
  /**
   * Set to null by unbind, so a second unbind throws instead of clearing twice.
   */
  private PhotoPagerActivity target;

  /**
   * The clickable views are kept here so unbind can still detach their listeners after the
   * activity's fields are nulled.
   */
  private View viewShare;

  private View viewDelete;

  @UiThread
  public PhotoPagerActivity_ViewBinding(final PhotoPagerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type, and the quoted
    // text names the field in that error.
    target.pagerPhoto = Utils.findRequiredViewAsType(source, R.id.pager_file_photo, "field 'pagerPhoto'", HackyViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_file_photo_pager_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.iv_file_photo_pager_share, "field 'ivShare'", ImageView.class);
    viewShare = view;
    // Clicks go through ButterKnife's debouncing listener, and onViewClicked then applies its own
    // ClickUtil check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_photo_pager_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_file_photo_pager_delete, "field 'ivDelete'", ImageView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    target.rlGlobalView = Utils.findRequiredViewAsType(source, R.id.rl_file_global_view, "field 'rlGlobalView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhotoPagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerPhoto = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.llBottomMenu = null;
    target.rlGlobalView = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // callbacks.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;

    super.unbind();
  }
}
