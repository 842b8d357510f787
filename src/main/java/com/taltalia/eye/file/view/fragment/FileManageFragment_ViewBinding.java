/*
 * Connects FileManageFragment's annotated fields to the views of its layout by id, and routes
 * clicks on the select-all, save, share and delete buttons to onViewClicked. The constructor does
 * the binding and keeps each clickable view so unbind can detach its listener and null every
 * field. The fragment is usable only between construction and unbind.
 */
package com.taltalia.eye.file.view.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.base.TitlebarBaseFragment_ViewBinding;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;

public class FileManageFragment_ViewBinding extends TitlebarBaseFragment_ViewBinding {
  private FileManageFragment target;

  /**
   * Kept so unbind can remove the click listener from this view after the fragment's field is
   * nulled.
   */
  private View viewAllSelect;

  private View viewSaveLocal;

  private View viewShare;

  private View viewDelete;

  @UiThread
  public FileManageFragment_ViewBinding(final FileManageFragment target, View source) {
    // The base class binds its own title bar fields first.
    super(target, source);

    this.target = target;

    View view;
    // Utils.findRequiredView throws if the id is missing from the layout, so a renamed or removed
    // view fails here at bind time.
    target.sgvFileGrid = Utils.findRequiredViewAsType(source, R.id.sgv_file_file_grid, "field 'sgvFileGrid'", StickyGridHeadersGridView.class);
    view = Utils.findRequiredView(source, R.id.iv_file_all_select, "field 'ivAllSelect' and method 'onViewClicked'");
    target.ivAllSelect = Utils.castView(view, R.id.iv_file_all_select, "field 'ivAllSelect'", ImageView.class);
    viewAllSelect = view;
    // DebouncingOnClickListener drops a further click that arrives before it re-enables clicks, in
    // addition to the fragment's own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.file_iv_save_local, "field 'ivSave' and method 'onViewClicked'");
    target.ivSave = Utils.castView(view, R.id.file_iv_save_local, "field 'ivSave'", ImageView.class);
    viewSaveLocal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_share, "field 'ivShare' and method 'onViewClicked'");
    target.ivShare = Utils.castView(view, R.id.iv_file_share, "field 'ivShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_file_delete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = Utils.castView(view, R.id.iv_file_delete, "field 'ivDelete'", ImageView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_file_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FileManageFragment target = this.target;
    // A second unbind fails at once, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sgvFileGrid = null;
    target.ivAllSelect = null;
    target.ivSave = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.llBottomMenu = null;

    // Listeners are removed so the views no longer hold a reference to the fragment through the
    // anonymous classes.
    viewAllSelect.setOnClickListener(null);
    viewAllSelect = null;
    viewSaveLocal.setOnClickListener(null);
    viewSaveLocal = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;

    // The base class is unbound last, after this class's fields.
    super.unbind();
  }
}
