/*
 * Shows the images and files that ImageScanner finds in a grid with sticky headers; tapping an
 * item in normal mode opens ImagePagerActivity. A long press or the edit icon switches to edit
 * mode, where the adapter reports selections through onItemSelected. Those selected paths then
 * drive sharing with ACTION_SEND or ACTION_SEND_MULTIPLE, confirmed deletion, and the select-all
 * toggle. mode, mGirdList and selectedList are shared between the click handlers and the adapter
 * callbacks, and every reload goes through loadFiles, which swaps in the scanner's list.
 */
package com.dorbenix.eye.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.ImagePagerActivity;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.adapter.StickyGridAdapter;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.entity.GridItem;
import com.dorbenix.eye.entity.Mode;
import com.dorbenix.eye.image.ImageScanner;
import com.dorbenix.eye.listener.OnItemSelectorListener;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFrg implements View.OnClickListener,
        OnItemSelectorListener,MainActivity.OnContentShowCompletedListener {
    private ImageScanner mScanner;
    private View mView;
    private MainActivity activity;
    private StickyGridHeadersGridView mGridView;
    private List<GridItem> mGirdList = new ArrayList<GridItem>();
    private StickyGridAdapter adapter;
    /**
     * Current mode, copied into the adapter by setMode; the grid's click handlers branch on it.
     */
    public Mode mode;
    private RelativeLayout llBottom;
    private ImageView ivShare;
    private ImageView ivDel;
    /**
     * Paths of the selected items, set only by the adapter through onItemSelected; it stays null
     * until the first selection callback.
     */
    private List<String> selectedList;
    private ImageView ivAllSelected;
    /**
     * Value handed to adapter.selectAll on the next tap of the select-all icon, after which it
     * flips; it starts false and resets when edit mode is cancelled.
     */
    private boolean isAllSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_filemanager, null);
        activity = (MainActivity) getActivity();
        // mode must be set before initView because the adapter is built with it.
        mode = Mode.Normal;
        initAppTitle(mView, getString(R.string.filemanager_menu),
                6);
        initView();
        // Once MainActivity reports its content shown, onShowCompleted starts a scan.
        activity.setOnContentShowCompletedListener(this);
        return mView;
    }

    @Override
    public void onShowCompleted() {
        loadFiles();
    }

    private void initView() {
        ivMenu.setOnClickListener(this);
        ivFileEdit.setOnClickListener(this);
        mGridView = (StickyGridHeadersGridView) mView
                .findViewById(R.id.file_grid);
        llBottom = (RelativeLayout) mView.findViewById(R.id.ll_edit);
        ivShare = (ImageView) mView.findViewById(R.id.iv_file_share);
        ivDel = (ImageView) mView.findViewById(R.id.iv_file_delete);
        ivAllSelected = (ImageView) mView.findViewById(R.id.iv_all_select_file);
        ivAllSelected.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        mScanner = new ImageScanner(getActivity());
        adapter = new StickyGridAdapter(getActivity(), mGirdList, mGridView,
                mode);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == Mode.Normal) {
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole list is passed with the tapped position so the pager can move
                    // across all items.
                    bundle.putSerializable("image_urls", (Serializable) mGirdList);
                    intent.putExtra("image_index", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,100);
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed while already in edit mode.
                if (mode == Mode.Edit) {
                    return false;
                }
                
                if (mode == Mode.Normal) {
                    // Enters edit mode and selects the pressed item in a single gesture.
                    setMode(Mode.Edit);
                    adapter.handleClick(position);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the rescan while a selection is non-empty, so returning to the fragment does not
        // wipe the current selection.
        if (selectedList == null || selectedList.isEmpty()) {
            loadFiles();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with non-null data triggers a rescan.
        if (resultCode == 200 && data != null) {
            loadFiles();
        }
    }

    public void loadFiles() {
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
            @Override
            public void scanComplete(List<GridItem> fileList) {
                mGirdList.clear();
                // After clearing the old list, the field is pointed at the scanner's list, and the
                // adapter is cleared and given that new list.
                mGirdList = fileList;
                adapter.clear();
                adapter.setList(mGirdList);
                adapter.isFirstEnter = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ivMenu) {
            activity.toggle();
        } else if (v == ivFileEdit) {
            setMode(Mode.Edit);
        } else if (v == ivFileEditCancel) {
            setMode(Mode.Normal);
            // Resetting the flag makes the next select-all tap pass false again.
            isAllSelected = false;
        } else if(v == ivShare){
            Intent intent;
            String mineType = null;
            // Sharing needs at least one selected path.
            if(selectedList == null ||selectedList.isEmpty()){
                return;
            }
            ArrayList<Uri> uris = new ArrayList<Uri>();
            boolean isAllImage = true;
            for(int i = 0;i < selectedList.size();i++){
                File file = new File(selectedList.get(i));
                // mineType ends up holding the type of the last file, which is what a single share
                // or an all-image multiple share sends.
                mineType = Utils.getMimeType(file.getAbsolutePath());
                if(!mineType.startsWith("image/")){
                    isAllImage = false;
                }
                Uri u = Uri.fromFile(file);
                uris.add(u);
            }
            boolean multiple = uris.size() > 1;
            intent = new Intent(
                    multiple ? Intent.ACTION_SEND_MULTIPLE
                            : Intent.ACTION_SEND);
            if (multiple) {
                if(isAllImage){
                    intent.setType(mineType);
                }else{
                    intent.setType("file/*");
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        uris);
            }else{
                intent.setType(mineType);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            // The share starts only when Utils.hasApplication returns true for this intent.
            if (Utils.hasApplication(getActivity(), intent))
                startActivity(intent);
        } else if(v == ivDel){
            if(selectedList == null ||selectedList.isEmpty()){
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.resure_delete))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Files are deleted only after the user confirms.
                            deleteFiles();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            alertDialog.show();
        } else if (v == ivAllSelected){
            // The current flag is passed first and then flipped, so the first tap passes false and
            // the second passes true.
            adapter.selectAll(isAllSelected);
            if(isAllSelected){
                isAllSelected = false;
            }else{
                isAllSelected = true;
            }
        }
    }

    /**
     * Deletes each selected path from storage without checking File.delete's result, then rescans
     * either way so the grid shows what is left. selectedList itself is not cleared here.
     */
    protected void
            deleteFiles() {
        if(selectedList != null && !selectedList.isEmpty()){
            for(String path : selectedList){
                File file = new File(path);
                file.delete();
            }
        }
        loadFiles();
    }

    /**
     * Copies the mode into the adapter and switches the title, bottom bar and selection listener.
     * Edit mode starts the title count at "(0)" and disables share and delete until a selection
     * arrives. Normal mode removes the listener, hides the bar and clears the adapter.
     */
    public void setMode(final Mode mode) {
        LogUtils.i("setMode = ");
        this.mode = mode;
        adapter.setMode(mode);
        if (mode == Mode.Edit) {
            adapter.setOnItemSelectorListener(this);
            initAppTitle(mView,
                    getString(R.string.filemanager_menu) + "(0)",
                    7);
            // The cancel icon only gets its listener when edit mode is entered.
            ivFileEditCancel.setOnClickListener(this);
            llBottom.setVisibility(View.VISIBLE);
            ivShare.setEnabled(false);
            ivDel.setEnabled(false);
        } else if (mode == Mode.Normal) {
            adapter.setOnItemSelectorListener(null);
            initAppTitle(mView, getString(R.string.filemanager_menu),
                    6);
            llBottom.setVisibility(View.GONE);
            adapter.clear();
        }
        LogUtils.i("end setMode = ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGirdList.clear();
        // Clears the items and removes the adapter's layout listener when the view is torn down.
        adapter.clear();
        adapter.removeLayoutListener();
    }

    /**
     * The title shows the reported count, for example "(3)". Share and delete are enabled for a
     * count above zero and disabled at exactly zero.
     */
    @Override
    public void onItemSelected(int selected, Object selectedList) {
        initAppTitle(mView,
                getString(R.string.filemanager_menu) + "(" + selected
                        + ")", 7);
        // This unchecked cast assumes the adapter passes a List<String> of file paths.
        this.selectedList = (List<String>) selectedList;
        if(selected > 0){
            ivShare.setEnabled(true);
            ivDel.setEnabled(true);
        }else if(selected == 0){
            ivShare.setEnabled(false);
            ivDel.setEnabled(false);
        }
    }

}
