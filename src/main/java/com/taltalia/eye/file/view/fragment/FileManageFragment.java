/*
 * Shows media files in a three-column grid with sticky headers, and lets the user open them in a
 * photo pager or select them to delete, save or share. FileListPresenter is created with this
 * fragment as its view and holds the Normal/Edit list mode, loading, deletion and verification.
 * showFiles, onModeChanged and onOperationResult are this fragment's handlers for those results.
 * The items list is the same list passed to MediaGridAdapter, so refills happen in place. In Edit
 * mode the adapter reports selections to onSelectionChanged, which updates the title count and the
 * selectedPaths that onResume checks before reloading.
 */
package com.taltalia.eye.file.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.callback.ItemSelectorListener2;
import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.playback.contract.FileManageView;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.file.adapter.MediaGridAdapter;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.model.FileListModel;
import com.taltalia.eye.playback.presenter.FileListPresenter;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManageFragment extends TitlebarBaseFragment<FileListPresenter> implements FileManageView, ItemSelectorListener2 {

    @BindView(R.id.sgv_file_file_grid)
    StickyGridHeadersGridView sgvFileGrid;
    @BindView(R.id.iv_file_all_select)
    ImageView ivAllSelect;
    @BindView(R.id.file_iv_save_local)
    ImageView ivSave;
    @BindView(R.id.iv_file_share)
    ImageView ivShare;
    @BindView(R.id.iv_file_delete)
    ImageView ivDelete;
    @BindView(R.id.ll_file_bottom_menu)
    LinearLayout llBottomMenu;

    /**
     * Shared with the adapter from initView on and handed to the pager, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<FileItem> items = new ArrayList<>();
    private MediaGridAdapter adapter;
    /**
     * Reset to false whenever Normal mode is entered, so the first select-all press after entering
     * Edit starts from "not all selected".
     */
    private boolean allSelected = false;

    /**
     * Set only by onSelectionChanged; a non-empty value makes onResume skip reloading.
     */
    private List<String> selectedPaths;
    
    @Override
    public void initView() {
    	// Takes the mode current at creation; later changes reach the adapter through setViewMode
    	// in onModeChanged.
    	adapter = new MediaGridAdapter(getActivity(), items, sgvFileGrid, getPresenter().getMode());
    	sgvFileGrid.setAdapter(adapter);

		sgvFileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In Edit mode a tap is left to the adapter's own selection handling; only Normal
				// mode opens the pager at the tapped position.
				if (getPresenter().getMode() == ListMode.Normal) {
					Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
					Bundle bundle = new Bundle();
					// ArrayList is Serializable, so the cast holds for the list; the pager
					// receives the whole list plus the start index.
					bundle.putSerializable("image_urls", (Serializable) items);
					intent.putExtra("image_index", position);
					intent.putExtras(bundle);
					// The request code 100 is not checked on return; onActivityResult reloads on
					// result code 200 whatever request it answers.
					startActivityForResult(intent, 100);
				}
            }
        });

		sgvFileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press in Normal mode switches to Edit, preselects the pressed item and
				// consumes the event; in Edit it returns false so the press is not consumed here.
				if(getPresenter().getMode() == ListMode.Normal){
					getPresenter().changeMode(ListMode.Edit);
					adapter.selectItem(position);
					return true;
				}

				return false;
			}
		});
    }

    @Override
    public void initListener() {
        // Feeds the presenter's current mode back through changeMode, the same call the edit
        // button and long press use to switch modes.
        getPresenter().changeMode(getPresenter().getMode());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setupTitlebarWithIcon(getString(R.string.filemanager_menu), R.drawable.selector_title_menu, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });

        // Toggles Normal and Edit; ignored until initView has created the adapter.
        setRightButton(R.drawable.selector_file_edit, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(adapter != null){
                    if(getPresenter().getMode() == ListMode.Normal){
                        getPresenter().changeMode(ListMode.Edit);
                    }else if(getPresenter().getMode() == ListMode.Edit){
                        getPresenter().changeMode(ListMode.Normal);
                    }
                }
            }
        });

        sgvFileGrid.setNumColumns(3);

        // The save button is shown only on Android 10 (API 29) and newer.
        boolean shouldShowSave = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ivSave.setVisibility(shouldShowSave ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTitle(String title) {
        setTitleText(title);
    }

    @OnClick({R.id.iv_file_all_select, R.id.file_iv_save_local, R.id.iv_file_share, R.id.iv_file_delete})
    public void onViewClicked(View view) {
    	// Returns without acting when ClickUtil.isFastClick reports true for this button's id.
    	if(ClickUtil.isFastClick(view.getId())){
    		return;
		}

        switch (view.getId()) {
            // 删除
            case R.id.iv_file_delete:
                // Final so the dialog callback deletes the selection taken when the button was
                // pressed; nothing is deleted unless the positive button is chosen.
                final List<String> selected = adapter.getSelectedPaths();
                if (selected == null || selected.isEmpty()) {
                    return;
                }

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.resure_delete)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getPresenter().deleteFiles(selected);
                            }
                        })
                        .show();
                break;
            // 保存到本地
            case R.id.file_iv_save_local:
                List<String> paths = adapter.getSelectedPaths();
                getPresenter().verifyFiles(paths);
                break;
            // 分享
            case R.id.iv_file_share:
                List<String> selectedItems = adapter.getSelectedPaths();
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }

                ArrayList<Uri> uris = new ArrayList<>();

                String mimeType = null;
                boolean allImage = true;
                for (int i = 0; i < selectedItems.size(); i++) {
                    File selectedItem = new File(selectedItems.get(i));

                    mimeType = CommonUtil.getMimeType(selectedItem.getAbsolutePath());
                    if(!mimeType.startsWith("image/")){
                        allImage = false;
                    }

                    // From API 24 (N) on, a content URI is built through FileProvider; older
                    // versions use a plain file URI.
                    Uri imgFileUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            ? FileProvider.getUriForFile(App.getInstance(), "com.dorbenix.eye.fileprovider", selectedItem)
                            : Uri.fromFile(selectedItem);
                    uris.add(imgFileUri);
                }

                final boolean isMulti = uris.size() > 1;
                Intent intent = new Intent(isMulti ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                // Lets the receiving app read the content URIs; it is set only where those URIs
                // are used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // Several files use ACTION_SEND_MULTIPLE with an ArrayList of streams; a single
                // file uses ACTION_SEND with its own type and one stream.
                if (isMulti) {
                    if (allImage) {
                        intent.setType(mimeType);
                    } else {
                        intent.setType("file/*");
                    }

                    intent.putParcelableArrayListExtra(Intent
                            .EXTRA_STREAM, uris);
                } else {
                    intent.setType(mimeType);

                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }

                // If no app can handle the intent, nothing is started and no message is shown.
                if (CommonUtil.isIntentResolvable(getActivity(), intent)) {
                    startActivity(intent);
                }
                break;
            // 全选
            case R.id.iv_file_all_select:
                // The adapter takes the state before the press (all selected -> clear, else select
                // all); pressing again reverses it.
                adapter.selectAll(allSelected);
                allSelected = !allSelected;
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_fragment_filemanage;
    }

    @Override
    public FileListPresenter createPresenter() {
        return new FileListPresenter(new FileListModel(), this);
    }

    @Override
    public void showFiles(List<FileItem> files) {
        // Refilled in place so the adapter and any later pager intent see the new contents.
        items.clear();
        items.addAll(files);
        // Selection is cleared before the data is swapped so selections from the old list do not
        // carry over.
        adapter.clearSelection();
        adapter.setItems(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOperationResult(boolean success) {
        // After a delete or verify result, the title count is reset to (0) and the list is
        // reloaded, whether the operation succeeded or failed.
        showToast2(getString(success ? R.string.operation_success : R.string.operation_fail));
        showTitle(getContext().getString(R.string.filemanager_menu) + "(0)");
        getPresenter().checkPermissionAndLoad();
    }

    @Override
    public void onModeChanged(ListMode mode) {
        // Leaving Edit drops the selection and detaches the listener, so later adapter selections
        // no longer update the title or selectedPaths.
        if(mode == ListMode.Normal){
            adapter.clearSelection();
            adapter.setOnItemSelectorListener(null);
            allSelected = false;
            setTitleText(getString(R.string.filemanager_menu));
            setRightIcon(R.drawable.selector_file_edit);
            llBottomMenu.setVisibility(View.GONE);
        }else if(mode == ListMode.Edit){
            adapter.setOnItemSelectorListener(this);
            setTitleText(getString(R.string.filemanager_menu) + "(0)");
            setRightIcon(R.drawable.selector_file_edit_cancel);
            llBottomMenu.setVisibility(View.VISIBLE);
        }
        // Both branches end by passing the mode on, so the adapter's view mode matches the title
        // and bottom menu.
        adapter.setViewMode(mode);
    }

    @Override
    public void onSelectionChanged(int selectCount, Object selectedIndexes) {
        setTitleText(getString(R.string.filemanager_menu) + "(" + selectCount + ")");
        // Unchecked cast: the Object argument is treated as the list of selected paths.
        this.selectedPaths = (List<String>) selectedIndexes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is a custom result code; any other result leaves the list as it is.
        if(resultCode == 200){
            getPresenter().checkPermissionAndLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the shared list and the adapter's selection when the view goes away.
        this.items.clear();
        this.adapter.clearSelection();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Show and hide inside the activity do not run the lifecycle, so they are mapped to
            // onPause and onResume here.
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the manual onResume call made by onHiddenChanged as well as real resumes.
        if(isHidden()) return;
        // Reloads only when permission is neither denied nor being requested and no selection is
        // held, so a resume does not clear an ongoing selection through showFiles. Otherwise it
        // clears permissionDenied, so the next resume can reload once the other conditions allow
        // it.
        if(!getPresenter().permissionDenied && !getPresenter().permissionRequesting && (selectedPaths == null || selectedPaths.isEmpty())){
            getPresenter().checkPermissionAndLoad();
        }else{
            getPresenter().permissionDenied = false;
        }
    }
}
