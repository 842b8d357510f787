/*
 * Shows saved files in a grid with sticky headers and lets the user view, share or delete them. In
 * Normal mode a tap opens ImagePagerActivity at that position. A long press or the edit button
 * switches to Edit mode, where the adapter reports selections through onSelectionChanged, which
 * keeps selectedPaths and the share and delete buttons in step. loadFiles reloads the grid through
 * FileLoader. It runs on resume when nothing is selected, after a delete, and when a started
 * activity returns result code 200.
 */
package com.taltalia.eye.fragment;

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
import com.taltalia.eye.adapter.FileGridAdapter;
import com.taltalia.eye.activity.ImagePagerActivity;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.model.FileMode;
import com.taltalia.eye.model.ImageItem;
import com.taltalia.eye.callback.OnItemSelectorListener;
import com.taltalia.eye.image.FileLoader;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileManagerFragment extends BaseFrg implements View.OnClickListener, MainActivity.OnContentShowCompletedListener, OnItemSelectorListener
{
    private View rootView;
    private MainActivity mainActivity;
    private RelativeLayout editLayout;
    private ImageView shareButton, deleteButton, selectAllButton;
    private StickyGridHeadersGridView gridView;
    private FileGridAdapter gridAdapter;
    private FileLoader fileLoader;
    /**
     * Replaced by the list FileLoader returns on each load; the adapter gets the new list through
     * setFiles.
     */
    private List<ImageItem> files = new ArrayList<ImageItem>();
    /**
     * Assigned only in onSelectionChanged, from the adapter's extras, so it stays null until the
     * adapter first reports a selection.
     */
    private List<String> selectedPaths;
    /**
     * Handed to the adapter before it is flipped, so each tap of the select-all button alternates
     * between the two states.
     */
    private boolean allSelected = false;

    public FileMode displayMode;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        rootView = paramLayoutInflater.inflate(R.layout.fragment_filemanager, null);
        mainActivity = (MainActivity) this.getActivity();
        // Normal has to be set before initViews, which passes displayMode to the adapter
        // constructor.
        displayMode = FileMode.Normal;
        setTitleBar(rootView, getString(R.string.filemanager_menu), 6);
        initViews();
        mainActivity.setOnContentShowCompletedListener(this);
        return rootView;
    }

    private void initViews()
    {
        menuView.setOnClickListener(this);
        editView.setOnClickListener(this);
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.file_grid);

        editLayout = (RelativeLayout) rootView.findViewById(R.id.ll_edit);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_file_share);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_file_delete);
        selectAllButton = (ImageView) rootView.findViewById(R.id.iv_all_select_file);
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        fileLoader = new FileLoader(getActivity());

        gridAdapter = new FileGridAdapter(getActivity(), files, gridView, displayMode);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (displayMode == FileMode.Normal) {
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole current list goes along with the tapped index so the pager can
                    // move through every file. Any result with code 200 later triggers a reload in
                    // onActivityResult.
                    bundle.putSerializable("image_urls", (Serializable) files);
                    intent.putExtra("image_index", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In Edit mode, returning false leaves the long press unhandled by this listener.
                if (displayMode == FileMode.Edit) {
                    return false;
                }

                if (displayMode == FileMode.Normal) {
                    setMode(FileMode.Edit);
                    // After the switch to Edit, the pressed item becomes the first selection, so
                    // no second tap is needed.
                    gridAdapter.selectItem(position);
                }
                return true;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returning while items are still selected, for example after sharing, keeps the grid and
        // its selection; otherwise the files are reloaded.
        if (selectedPaths == null || selectedPaths.isEmpty())
            loadFiles();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions do not run onPause or onResume, so they are called here, and
        // showing the fragment again reloads the files.
        if (hidden)
            onPause();
        else
            onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity that ends with result code 200 and returns data triggers a reload, whatever
        // the request code was.
        if (resultCode == 200 && data != null) {
            loadFiles();
        }
    }

    public void loadFiles() {
        fileLoader.loadImages(new FileLoader.FileLoadCallback() {
            @Override
            public void onLoaded(List<ImageItem> list) {
                // The old list is emptied and the field then points to the new one. The adapter's
                // selection is cleared before it receives that list and redraws.
                files.clear();
                files = list;
                gridAdapter.clearSelection();
                gridAdapter.setFiles(files);
                gridAdapter.needRefresh = true;
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == menuView)
        {
            mainActivity.toggleMenu();

        }
        else if (v == editView)
            setMode(FileMode.Edit);
        else if (v == cancelEditView)
        {
            setMode(FileMode.Normal);
            allSelected = false;
        }
        else if (v == shareButton)
        {
            if (selectedPaths != null && !selectedPaths.isEmpty())
            {
                // type ends up holding the MIME type of the last file in the loop; allImageType
                // turns false once any file is not an image.
                String type = null;
                boolean allImageType = true;
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int i = 0; i < selectedPaths.size(); ++i)
                {
                    File file = new File(selectedPaths.get(i));
                    type = DeviceUtils.getMimeType(file.getAbsolutePath());
                    if (!type.startsWith("image/"))
                        allImageType = false;
                    uris.add(Uri.fromFile(file));
                }

                boolean multiple = uris.size() > 1;
                Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                if (multiple)
                {
                    if (allImageType)
                        intent.setType(type);
                    else
                        intent.setType("file/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                else
                {
                    intent.setType(type);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }
                // The share starts only when DeviceUtils.isIntentAvailable accepts the intent;
                // otherwise the tap does nothing.
                if (DeviceUtils.isIntentAvailable(getActivity(), intent))
                    startActivity(intent);
            }

        }
        else if (v == deleteButton)
        {
            if (selectedPaths != null && !selectedPaths.isEmpty())
            {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteSelectedFiles();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create().show();
            }
        }
        else if (v == selectAllButton)
        {
            gridAdapter.toggleSelectAll(allSelected);
            if (allSelected)
                allSelected = false;
            else
                allSelected = true;
        }
    }

    protected void deleteSelectedFiles()
    {
        // Each path is passed to File.delete and its false result is ignored. The grid is reloaded
        // afterwards even when nothing was selected.
        if (selectedPaths != null && !selectedPaths.isEmpty())
        {
            for (String path : selectedPaths)
            {
                File file = new File(path);
                file.delete();
            }
        }
        loadFiles();
    }

    public void setMode(FileMode mode)
    {
        Logger.debug("setMode = " );
        displayMode = mode;
        gridAdapter.setMode(mode);

        if (mode == FileMode.Edit)
        {
            gridAdapter.setOnItemSelectorListener(this);
            // Entering Edit shows the title with a "(0)" count and disables share and delete until
            // onSelectionChanged reports a selection.
            setTitleBar(rootView, getString(R.string.filemanager_menu) + "(0)", 7);
            cancelEditView.setOnClickListener(this);
            editLayout.setVisibility(View.VISIBLE);
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        else if (mode == FileMode.Normal)
        {
            // Leaving Edit detaches this fragment as the selection listener before the bar is
            // hidden and the selection is cleared.
            gridAdapter.setOnItemSelectorListener(null);
            setTitleBar(rootView, getString(R.string.filemanager_menu), 6);
            editLayout.setVisibility(View.GONE);
            gridAdapter.clearSelection();
        }
        Logger.debug("end setMode = " );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied and the adapter released when the view goes away; a new view builds
        // a new adapter in initViews.
        files.clear();
        gridAdapter.clearSelection();
        gridAdapter.release();
    }

    @Override
    public void onSelectionChanged(int selectionCount, Object extras)
    {
        // The title shows the count, for example "(3)" for three selected items. A count of 0
        // disables both buttons, while a negative count leaves them as they are.
        setTitleBar(rootView, getString(R.string.filemanager_menu) + "(" + selectionCount + ")", 7);
        selectedPaths = (List<String>) extras;
        if (selectionCount > 0)
        {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
        else if (selectionCount == 0)
        {
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
    }
}
