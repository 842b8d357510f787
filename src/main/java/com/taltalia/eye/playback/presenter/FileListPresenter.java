/*
 * Drives the file manager list: it loads items from the model, tracks a selection mode for the
 * view, and deletes or verifies selected files, reloading afterwards. On Android Q or later it
 * acts at once; on older versions it first runs a storage permission request and does the work in
 * the grant callback. permissionRequesting is true while a request is open, and permissionDenied
 * records a refusal; both are public. A refusal hands the denied permissions to
 * AndPermissionUtils.checkPermissions, whose callback calls checkPermissionAndLoad again, so the
 * request can repeat.
 */
package com.taltalia.eye.playback.presenter;

import android.util.Log;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.playback.contract.FileListPresenterApi;
import com.taltalia.eye.playback.contract.FileManageView;
import com.taltalia.eye.playback.contract.FileModel;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.publico.util.DeviceUtil;
import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.d_2;
import com.yanzhenjie.permission.h;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.velvelix.mvpart.base.BasePresenter;

import java.io.File;
import java.util.List;

public class FileListPresenter extends BasePresenter<FileModel, FileManageView> implements FileListPresenterApi {
    private static final String TAG = "FileListPresenter";
    public boolean permissionDenied = false;
    public boolean permissionRequesting = false;
    /**
     * Starts as Normal. changeMode can store null, which getMode turns back into Normal.
     */
    private ListMode mode = ListMode.Normal;

    public FileListPresenter(FileModel model, FileManageView view) {
        super(model, view);
    }

    private void setMode(ListMode mode) {
        this.mode = mode;
    }

    /**
     * Shows loading before subscribing. onNext and onError both hide it, so the spinner clears on
     * either outcome while the view is attached.
     */
    private void loadFileList() {
        if(isViewAttached()){
            getView().showLoading();
        }
        // The model stream only picks the io scheduler, so delivery is moved to the main thread
        // here before the view is touched.
        getModel().getFileList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getDisposables().add(d);
                    }

                    @Override
                    public void onNext(List<FileItem> fileList) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showFiles(fileList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the view keeps whatever list it showed
                        // before.
                        Logger.error("requestFileList：e = " + e.getMessage());
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void changeMode(ListMode mode) {
        // The mode is stored even when the view is detached, so getMode still reflects it later.
        setMode(mode);
        if (isViewAttached()) {
            getView().onModeChanged(mode);
        }
    }

    @Override
    public ListMode getMode() {
        if (mode == null) {
            mode = ListMode.Normal;
        }
        return mode;
    }

    public void checkPermissionAndLoad() {
        if (DeviceUtil.isAndroidQOrLater()){
            // No request is made on this branch, so the flag is cleared directly.
            permissionRequesting = false;
            loadFileList();
        }else{
            requestPermission(new a_2<List<String>>() {
                @Override
                public void a(List<String> data) {
                    permissionRequesting = false;
                    loadFileList();
                }
            });
        }
    }

    public void verifyFiles(List<String> mediaFiles) {
        // A null or empty list makes no model call and no view callback.
        if (mediaFiles != null && mediaFiles.size() > 0) {
            getModel().verifyFiles(mediaFiles)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getDisposables().add(d);
                    }

                    @Override
                    public void onNext(Boolean succeed) {
                        // The model already delivers on the main thread, so no observeOn is added
                        // here.
                        if (isViewAttached()) { getView().onOperationResult(succeed); }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
    }

    @Override
    public void deleteFiles(List<String> files) {
        if (files != null && !files.isEmpty()) {

            if (DeviceUtil.isAndroidQOrLater()) {
                permissionRequesting = false;
                // 显示加载动画
                if (isViewAttached()) { getView().showLoading(); }
                // One try surrounds the whole loop. An exception therefore stops deletion at that
                // file and is only logged, and the files after it stay.
                try {
                    for (String file : files) {
                        new File(file).delete();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "delete file failed");
                }
                if (isViewAttached()) {
                    // The title is reset with a count of (0), then the list reloads, which shows
                    // the loading state again.
                    getView().showTitle(getContext().getString(R.string.filemanager_menu)+"(0)");
                }
                loadFileList();
            }else{
                // Runs the same steps as the branch above, but only once permission is granted.
                requestPermission(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> data) {
                        permissionRequesting = false;
                        // 显示加载动画
                        if (isViewAttached()) { getView().showLoading(); }
                        try {
                            for (String file : files) {
                                new File(file).delete();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "delete file failed");
                        }
                        if (isViewAttached()) {
                            getView().showTitle(getContext().getString(R.string.filemanager_menu)+"(0)");
                        }
                        loadFileList();
                    }
                });
            }
        }
    }

    private void requestPermission(a_2<List<String>> onGranted) {
        // Set before the request starts; the grant callbacks and the denial handler each clear it.
        permissionRequesting = true;
        com.yanzhenjie.permission.b_2.a(getView().getActivity())
                .a()
                .a(d_2.a_2.c)
                .a(onGranted)
                .b(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> data) {
                        permissionDenied = true;
                        permissionRequesting = false;
                        AndPermissionUtils.checkPermissions(getView().getActivity(), data, new h.a_2() {
                            @Override
                            public void a() {
                                checkPermissionAndLoad();
                            }
                        });
                    }
                }).start();
    }
}
