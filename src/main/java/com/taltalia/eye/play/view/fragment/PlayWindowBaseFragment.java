/*
 * Drives a paged grid of video play windows: the presenter supplies the PlayWindow layout state
 * and the PlayerManager of players, devices and record states, and this class turns presenter
 * callbacks into changes on the PagedDragDropGrid cells. Cell views are reached by position
 * through PlayWindowHelper or, in playback mode, through the PlayWindow's cached cells, which
 * several methods store again after changing a cell. Status overlays (progress bar, refresh icon,
 * add icon) are created once per cell under fixed view ids and removed when hidden. Orientation
 * changes clear cached status texts, switch full screen and keep the stored screen width and
 * height matching the orientation.
 */
package com.taltalia.eye.play.view.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.LayoutListener;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.device.PlayerManager;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.handler.ResultHandler;
import com.taltalia.eye.play.adapter.PlayCellAdapter;
import com.taltalia.eye.play.contract.PlayControlView;
import com.taltalia.eye.play.contract.PlayGridView;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.widget.photoview.PhotoZoomHelper;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.taltalia.eye.thread.ThreadPoolManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subclasses supply setFullScreenMode2 and openAddDevice; all player and layout state is reached
 * through getPresenter, whose view contract is P.
 */
public abstract class PlayWindowBaseFragment<P extends PlayControlView>
        extends TitlebarBaseFragment<P> implements PlayGridView, LayoutListener {

    protected boolean enabled = true;
    protected boolean landscapeLocked = false;
    private static SparseBooleanArray playingRecord = new SparseBooleanArray();
    private SparseBooleanArray recordStates = new SparseBooleanArray();
    /**
     * Set on the first resume while visible, so the current orientation is applied once there;
     * later changes arrive through onConfigurationChanged.
     */
    private boolean orientationApplied = false;
    protected AlarmOutputListener windowListener;
    /**
     * Released and set to null by releasePhotoView, which does nothing when it is already null.
     */
    public PhotoZoomHelper photoView;
    protected PlayCellAdapter adapter;
    protected ViewGroup playContainer;

    /**
     * Assigned by PlayWindowBaseFragment_ViewBinding and set back to null on unbind; only
     * cacheCellChildren and the visibility listener check it for null.
     */
    @BindView(R.id.gv_windows)
    protected PagedDragDropGrid mPagedDragDropGrid;

    protected AlarmOutputListener dragListener;
    protected AlarmOutputListener callbackListener;

    @Override
    public void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener() {
        RuntimeConfig.isDebug = true;
        getPresenter().refreshPlayView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof MainActivity) {
            // Only a MainActivity host gets the listener, and it replaces any listener already set
            // on the decor view, since a view holds just one.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            Logger.log(new Object[]{"VISIBILITY = " + visibility});

                            // The raw visibility flags go into RuntimeConfig.retryCount and
                            // ScreenUtil.systemUiVisibility, and the screen size is read again so
                            // later layout math uses the size after the system bars changed.
                            RuntimeConfig.retryCount = visibility;
                            ScreenUtil.systemUiVisibility = visibility;
                            CommonUtil.getScreenSize(getActivity());

                            if (mPagedDragDropGrid != null) {
                                // A single-window layout is rebuilt in place and a multi-window
                                // layout is rebuilt with the scroll flag set; either way the
                                // current page's cells are cached again afterwards.
                                if (PlayWindowHelper.isSingleMode(getPresenter().getPlayWindow())) {
                                    mPagedDragDropGrid.rebuildGrid();
                                } else {
                                    mPagedDragDropGrid.rebuildGridWithScroll(true);
                                }
                                cacheCellChildren();
                            }

                            // Set on every visibility change, even when the grid is not bound.
                            PagedDragDropGrid.needsPageRestore = true;
                        }
                    }
            );
        }
    }

    public PlayerManager getPlayWindowState() {
        return getPresenter().getPlayerRegistry();
    }

    /**
     * Turns a page-relative index into an absolute one: with 4 cells per page on page 2, index 1
     * gives 4 * 2 + 1 = 9; callback positions come back unchanged.
     */
    @Deprecated
    public int getWindowIndex(int windowIndex, boolean isCallbackPos) {
        if (isCallbackPos) {
            return windowIndex;
        } else {
            return getWindowParams().getCellsPerPage() * getWindowParams().getCurrentPage() + windowIndex;
        }
    }

    @Deprecated
    public boolean isCurrentPlaying() {
        return PlayerControl.isStarting(getCurrentPlayer());
    }

    public PlayerCore getCurrentPlayer() {
        return getPresenter().getCore();
    }

    public void setCurrentPlayer(PlayerCore playerCore) {
        getPresenter().setCurrentCore(playerCore);
    }

    /**
     * clearWindowRecord only writes -1 over keys that already exist, so the array keeps its size
     * and key order while it is walked by index; all keys are dropped together afterwards.
     */
    public void releaseAllWindows() {
        for (int i = 0; i < getPlayWindowState().getRecordStates().size(); ++i) {
            int key = getPlayWindowState().getRecordStates().keyAt(i);
            clearWindowRecord(key);
        }
        getPlayWindowState().getRecordStates().clear();
    }

    public void releasePhotoView() {
        if (photoView != null) {
            photoView.release();
            photoView = null;
        }
    }

    /**
     * Walks only the current page: with 4 cells per page on page 1 the positions are 4 to 7. Each
     * page view that is a PlayCellLayout has its first child, the cell, laid out as a preview and
     * stored in the cached cells, which setCellSelected and its sibling methods read in playback
     * mode.
     */
    protected void cacheCellChildren() {
        if (mPagedDragDropGrid == null) {
            return;
        }

        int start = getPresenter().getPlayWindow().getCellsPerPage() * getPresenter().getPlayWindow().getCurrentPage();

        for (int i = start, len = start + getPresenter().getPlayWindow().getCellsPerPage();
             i < len; ++i) {
            if (mPagedDragDropGrid.getPageView(i) instanceof PlayCellLayout) {
                PlayCellLayout playCellLayout = (PlayCellLayout) mPagedDragDropGrid.getPageView(i);
                if (playCellLayout != null) {
                    RelativeLayout cell = (RelativeLayout) playCellLayout.getChildAt(0);
                    if (cell != null) {

                        playCellLayout.layoutPreview(cell);
                        getPresenter().getPlayWindow().getCachedCells().put(i, cell);
                    }
                }
            }
        }
    }

    /**
     * Called by onOrientationChanged after the window flags and stored screen size are set: true
     * for landscape, false for portrait.
     */
    protected abstract void setFullScreenMode2(boolean isFull);

    /**
     * Values other than portrait and landscape only clear the status text cache and close an open
     * drawer.
     */
    public void onOrientationChanged(int orientation) {
        // With the cache empty, setCellDeviceState writes the device names into the cells again.
        getWindowParams().getStatusTextCache().clear();

        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isDrawerOpen()) {
            ((MainActivity) getActivity()).toggleDrawer();
        }

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                ((MainActivity) getActivity()).showNavigationBar(null);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The stored sizes are swapped only when they disagree with the new orientation,
                // so a repeated call does not flip them back: in portrait height must be the
                // larger value, in landscape width.
                if (RuntimeConfig.getScreenHeight() < RuntimeConfig.getScreenWidth()) {
                    swapScreenSize();
                }
                setFullScreenMode2(false);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                ((MainActivity) getActivity()).hideNavigationBar((BaseActivity.SystemBarCallback) null);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (RuntimeConfig.getScreenHeight() > RuntimeConfig.getScreenWidth()) {
                    swapScreenSize();
                }
                setFullScreenMode2(true);
                break;
            }
        }
    }

    /**
     * Called from a cell's add icon with the cell position read from the icon's tag.
     */
    public abstract void openAddDevice(int position);


    public int getWindowCount() {
        return getPresenter().getPlayWindow().getWindowCount();
    }

    /**
     * The player stored at index becomes the presenter's current player. The previous selection is
     * found by hit-testing SessionState.playbackPosition's page and index in the grid and is drawn
     * unselected before the new cell is drawn selected.
     */
    public void selectWindow(int index) {
        PlayerCore playerCore = getPlayWindowState().getPlayers().get(index);
        setCurrentPlayer(playerCore);

        // 取消上次选择窗口的背景及状态
        int prePos = mPagedDragDropGrid.hitTestGrid(SessionState.playbackPosition.page,
                SessionState.playbackPosition.index);
        RelativeLayout layout = PlayWindowHelper.getCellLayout(prePos, getWindowParams());
        if (layout != null) {
            layout.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
        }
        // 设置当前选择窗口背景及状态
        try {
            // The new position is saved only when its cell layout exists, so the next call
            // un-highlights this cell; any exception here is printed and the method returns
            // normally.
            RelativeLayout cellLayout = PlayWindowHelper.getCellLayout(index, getWindowParams());
            if (cellLayout != null) {
                SessionState.playbackPosition = new PlayPosition(
                        getWindowParams().getCurrentPage(),
                        getWindowParams().getWindowMode(),
                        index
                );
                cellLayout.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the blocking CallCustomFunc on the cached thread pool instead of the calling thread.
     * The ResultHandler, built on the caller's thread with callback, receives the reply as message
     * what 1 with the returned bytes under the key "result".
     */
    public static void callCustomFuncAsync(final PlayerCore playerCore,
                                           final int funcId, final byte[] dataIn, ResultCallback callback) {
        final ResultHandler handler = new ResultHandler(callback);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                byte[] result = playerCore.CallCustomFunc(funcId, dataIn);

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putByteArray("result", result);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    public AlarmOutputListener getWindowListener() {
        return windowListener;
    }

    // swaps the stored screen width and height without a temporary
    public void swapScreenSize() {
        // Each line reads the value the previous one stored: width 1080 and height 1920 give
        // height 3000, then width 3000 - 1080 = 1920, then height 3000 - 1920 = 1080.
        RuntimeConfig.setScreenHeight(RuntimeConfig.getScreenWidth() + RuntimeConfig.getScreenHeight());
        RuntimeConfig.setScreenWidth(RuntimeConfig.getScreenHeight() - RuntimeConfig.getScreenWidth());
        RuntimeConfig.setScreenHeight(RuntimeConfig.getScreenHeight() - RuntimeConfig.getScreenWidth());
    }

    public PlayWindow getWindowParams() {
        return getPresenter().getPlayWindow();
    }

    /**
     * Playing is re-enabled only while the fragment is shown, but the orientation is applied even
     * when it is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (!isHidden()) {
            getPresenter().setPlayEnabled(true);
        }
        onOrientationChanged(orientation);
    }

    /**
     * In landscape the view is placed above the menu container; in portrait the ABOVE rule is set
     * to 0, which RelativeLayout treats as no anchor. The view must already carry RelativeLayout
     * params.
     */
    public void setBelowMenuLayout(View view, boolean isLandscape) {
        if (view == null) {
            return;
        }
        if (isLandscape) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, 0);
        }
    }

    /**
     * Landscape uses the landscape menu colour at alpha 100 of 255, a see-through bar; portrait is
     * fully opaque, with the bottom menu colour when isCurve is set and plain white otherwise.
     */
    public void setBackgroundTheme(View view, boolean isLandscape, boolean isCurve) {
        if (isLandscape) {
            view.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));
            view.getBackground().setAlpha(100);
        } else {
            if (isCurve) {
                view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                view.setBackgroundColor(0xFFFFFFFF);
            }
            view.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips both the one-time orientation setup and hiding the loading
        // state, leaving them for a later resume while visible.
        if (isHidden()) {
            return;
        }
        if (!orientationApplied) {
            orientationApplied = true;
            onOrientationChanged(getResources().getConfiguration().orientation);
        }
        getPresenter().hideLoading();

    }

    // stopped, not paused: under a translucent screen (a permission request) the windows play on
    @Override
    public void onStop() {
        super.onStop();
        getPresenter().showLoading();
    }
    
    /**
     * The cell is updated first, then the window listener is told; windowListener must be set
     * before this is called.
     */
    @Override
    public void setLoadingVisible(int surfaceId, boolean isVisible) {
        setCellLoading(surfaceId, isVisible);
        getWindowListener().onLoadingChanged(isVisible);
    }

    @Override
    public void setCellLoading(int surfaceId, boolean isLoading) {
        // Showing loading adds the record icon through PlayWindowHelper; hiding removes it.
        if (isLoading) {
            PlayWindowHelper.addRecordIcon(getActivity(), surfaceId, getPresenter().getPlayWindow());
        } else {
            PlayWindowHelper.removeRecordIcon(surfaceId, getPresenter().getPlayWindow());
        }
    }

    protected RelativeLayout getCellRelativeLayout(int pos) {
        return PlayWindowHelper.getCellLayout(pos, getWindowParams());
    }

    protected ImageView getCellImageView(int pos) {
        return PlayWindowHelper.getPreviewImage(pos, getWindowParams());
    }

    /**
     * Returns null for positions whose page view is missing or not a PlayCellLayout.
     */
    protected PlayCellLayout getCellLayout(int pos) {
        if (mPagedDragDropGrid.getPageView(pos) instanceof PlayCellLayout) {
            PlayCellLayout playCellLayout = (PlayCellLayout) mPagedDragDropGrid.getPageView(pos);
            return playCellLayout;
        }
        return null;
    }

    /**
     * The cell at pos is drawn unselected and the cell at pageSize selected; a missing cell is
     * skipped.
     */
    @Override
    public void setCellState(int pos, int pageSize) {
        RelativeLayout cellLayout = PlayWindowHelper.getCellLayout(pos, getWindowParams());
        if (cellLayout != null) {
            cellLayout.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
        }
        RelativeLayout position = PlayWindowHelper.getCellLayout(pageSize, getWindowParams());
        if (position != null) {
            position.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
        }
    }

    @Override
    public void setCellSelected(int pos, boolean isVisible) {
        // On a PlaybackFragment in playback mode the cell comes from the cached cells first,
        // falling back to the grid lookup; with neither, nothing happens.
        ProgressBar progressBar = null;
        RelativeLayout cell = null;
        if (this instanceof PlaybackFragment && PlaybackPresenter.playbackMode) {
            cell = (RelativeLayout) getWindowParams().getCachedCells().get(pos);
        }
        if (cell == null) {
            cell = PlayWindowHelper.getCellLayout(pos, getWindowParams());
        }
        if (cell == null) {
            return;
        }
        progressBar = (ProgressBar) cell.findViewById(R.id.progressbarid);
        // The bar is created once under its fixed id, so repeated show calls keep a single bar.
        // Its side is a third of the cell size, halved again with one cell per page: a cell size
        // of 900 gives 300, or 150 in single mode. Hiding removes it, so the next show builds a
        // new one.
        if (isVisible) {
            if (progressBar == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.height = params.width = PlayWindowHelper.calcCellSize(getActivity(),
                        getPresenter().getPlayWindow()) / 3;
                if (getPresenter().getPlayWindow().getCellsPerPage() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }
                // -1 is RelativeLayout.TRUE, which centres the bar in the cell.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                progressBar = new ProgressBar(getActivity());
                progressBar.setId(R.id.progressbarid);
                progressBar.setLayoutParams(params);

                cell.addView(progressBar);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                cell.removeView(progressBar);
            }
        }
    }

    @Override
    public void setCellSound(int pos, boolean isVisible) {
        // Uses the same cell lookup and sizing as setCellSelected, but shows a refresh icon and
        // blacks out the preview image when the icon is created.
        ImageView refreshIcon = null;
        RelativeLayout cell = null;
        if (this instanceof PlaybackFragment && PlaybackPresenter.playbackMode) {
            cell = (RelativeLayout) getWindowParams().getCachedCells().get(pos);
        }
        if (cell == null) {
            cell = PlayWindowHelper.getCellLayout(pos, getWindowParams());
        }
        if (cell == null) {
            return;
        }
        refreshIcon = (ImageView) cell.findViewById(R.id.refreshid);
        if (isVisible) {
            if (refreshIcon == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.height = params.width = PlayWindowHelper.calcCellSize(getActivity(),
                        getPresenter().getPlayWindow()) / 3;
                if (getPresenter().getPlayWindow().getCellsPerPage() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                refreshIcon = new ImageView(getActivity());
                refreshIcon.setId(R.id.refreshid);
                refreshIcon.setLayoutParams(params);
                refreshIcon.setImageResource(R.drawable.selector_btn_refresh);
                // The click handler reads the position back from this tag.
                refreshIcon.setTag(pos);

                // clear preview image to black
                ImageView previewImage = (ImageView) cell.findViewById(R.id.preview_image_id);
                if (previewImage != null) {
                    previewImage.setImageResource(R.color.black);
                }

                refreshIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps coming too soon after a previous one on the same view id are
                        // ignored.
                        if (ClickUtil.isFastDoubleClick(v.getId())) {
                            return;
                        }
                        final int pos = (int) v.getTag();
                        // A position with no player does nothing.
                        final PlayerCore player = getPlayWindowState().getPlayers().get(pos);

                        if (player != null) {
                            // The Disposable is not kept; each emitted value starts the player
                            // with Play and sets SetbCleanLastView(false), while errors and
                            // completion have no handling here.
                            getPresenter().playWithTimeout(player, true)
                                    .subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            player.Play();
                                            player.SetbCleanLastView(false);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }
                                    });
                        }
                    }
                });

                cell.addView(refreshIcon);
            }
        } else {
            if (refreshIcon != null) {
                refreshIcon.setVisibility(View.GONE);
                cell.removeView(refreshIcon);
            }
        }
    }

    @Override
    public void setCellOnline(int pos, boolean isVisible) {
        // Same lookup and sizing again; the add icon opens openAddDevice for its tagged position,
        // and ClickUtil.isFastClick drops quick repeats without regard to the view.
        ImageView addIcon = null;
        RelativeLayout cell = null;
        if (this instanceof PlaybackFragment && PlaybackPresenter.playbackMode) {
            cell = (RelativeLayout) getWindowParams().getCachedCells().get(pos);
        }
        if (cell == null) {
            cell = PlayWindowHelper.getCellLayout(pos, getWindowParams());
        }
        if (cell == null) {
            return;
        }
        addIcon = (ImageView) cell.findViewById(R.id.adddeviceid);
        if (isVisible) {
            if (addIcon == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.height = params.width = PlayWindowHelper.calcCellSize(getActivity(),
                        getPresenter().getPlayWindow()) / 3;
                if (getPresenter().getPlayWindow().getCellsPerPage() == 1) {
                    params.width /= 2;
                    params.height /= 2;
                }
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                addIcon = new ImageView(getActivity());

                addIcon.setId(R.id.adddeviceid);
                addIcon.setImageResource(R.drawable.selector_btn_addcam2);
                addIcon.setLayoutParams(params);
                addIcon.setTag(pos);
                addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }

                        final int pos = (int) v.getTag();
                        openAddDevice(pos);
                    }
                });
                cell.addView(addIcon);
            }
        } else {

            if (addIcon != null) {
                addIcon.setVisibility(View.GONE);
                cell.removeView(addIcon);
            }
        }
    }

    @Override
    public PagedDragDropGrid getPlayGrid() {
        return mPagedDragDropGrid;
    }

    /**
     * Clears the preview bitmap; the cell is cached only when a preview image was found.
     */
    @Override
    public void showCellOverlay(int pos) {
        final ImageView overLay = getCellImageView(pos);
        if (overLay != null) {
            overLay.setImageBitmap(null);
        } else {
            return;
        }
        final RelativeLayout relativeLayout = getCellRelativeLayout(pos);
        if (relativeLayout != null){
            getWindowParams().getCachedCells().put(pos, relativeLayout);
        }
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        mPagedDragDropGrid.setSlipEnable(enabled);
    }

    @Override
    public void moveCell(int position, int size) {
        // Positions 0 and 2 rebuild the grid with scrolling and 1 without; other values skip the
        // rebuild. In every case the rendered cells are dropped and a preview image is fitted
        // again for each window that has a player.
        switch (position) {
            case 0:
                mPagedDragDropGrid.rebuildGridWithScroll(true);
                break;
            case 1:
                mPagedDragDropGrid.rebuildGridWithScroll(false);
                break;
            case 2:
                mPagedDragDropGrid.rebuildGridWithScroll(true);
                break;
            default:
                break;
        }

        getWindowParams().getRenderedCells().clear();
        for (int i : getPresenter().getPlayerRegistry().getPlayers().keySet()) {
            createCellImage(i);
        }
    }

    @Override
    public void setupAdapter(boolean enable, int mode) {
        // The PlayWindow page size is taken from the adapter right after it is installed, so it
        // matches the pages the new adapter builds.
        adapter = new PlayCellAdapter(getActivity(), getWindowParams(), getPlayWindowState(), this, enable, mode);
        mPagedDragDropGrid.setAdapterOnly(adapter);
        getWindowParams().setPageSize(adapter.getPageCount());
    }

    @Override
    public void onPlaybackMode(boolean isPlaybackMode) {
        // The grid pages only in live view.
        setPagingEnabled(!isPlaybackMode);
    }

    @Override
    public void onPageSizeChanged(int pageSize) {
        // The cells of the new layout show no status text yet, so the cached texts are dropped.
        getWindowParams().getStatusTextCache().clear();
    }

    @Override
    public void showToast(int resId) {
        showToastRes(resId);
    }

    @Override
    public void clearCellView(int pos) {
        ImageView previewImage = getCellImageView(pos);
        if (previewImage != null) {
            previewImage.setImageResource(R.color.black);
        }
    }

    /**
     * A cell enters the rendered cells only when PlayWindowHelper found a preview image to fit;
     * the image, or null, is returned.
     */
    protected ImageView createCellImage(int pos) {
        ImageView image = PlayWindowHelper.fitPreviewImage(pos, getWindowParams());
        if (image != null) {
            getWindowParams().getRenderedCells().put(pos, getCellRelativeLayout(pos));
        }
        return image;
    }

    @Override
    public void setAllSelected(boolean isSelect) {
        getWindowListener().onSoundStateChanged(isSelect);
    }

    /**
     * Only marks pos as the grid's pending page; no view is removed here.
     */
    @Override
    public void removeCell(int pos) {
        mPagedDragDropGrid.setPendingPage(pos);
    }

    // 清除窗口上设备录像状态
    public void clearWindowRecord(int windowIndex) {
        // -1 means no recording and is also the default for a missing key, so a window never
        // recorded is left alone; otherwise its state becomes -1 and the record icon is removed.
        if (getPlayWindowState().getRecordStates().get(windowIndex, -1) != -1) {
            getPlayWindowState().getRecordStates().put(windowIndex, -1);
            hideRecordIcon2(windowIndex);
        }
    }

    @Deprecated
    public void hideRecordIcon2(int windowIndex) {
        // The page view holds the cell as its first child; once the record icon is removed, the
        // cell is stored again in the cached cells so playback-mode lookups see it without the
        // icon.
        View view = mPagedDragDropGrid.getPageView(windowIndex);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        RelativeLayout cell = (RelativeLayout) ((ViewGroup) view).getChildAt(0);
        if (cell == null) {
            return;
        }
        ImageView recordIcon = (ImageView) cell.findViewById(R.id.iv_dev_record);
        if (recordIcon != null) {
            recordIcon.setVisibility(View.GONE);
            cell.removeView(recordIcon);
            getWindowParams().getCachedCells().put(windowIndex, cell);
        }
    }

    @Override
    public ImageView getRecordIcon(int windowIndex) {
        // Returns the existing preview image, or fits one through createCellImage, which may still
        // return null.
        ImageView imageView = PlayWindowHelper.getPreviewImage(windowIndex, getWindowParams());
        if (imageView != null) {
            return imageView;
        } else {
            return createCellImage(windowIndex);
        }
    }

    /**
     * The status text cache holds what was last written per window: empty for a blanked title, the
     * stop or status string, or a single space for a playing window with no text, which
     * TextUtils.isEmpty counts as non-empty.
     */
    @Override
    public void setCellDeviceState(int windowsIndex, int loadStatusId, int loadType) {
        PlayCellLayout layout = getCellLayout(windowsIndex);
        if (layout == null) {
            return;
        }
        TextView deviceTitleName = ((TextView) layout.findViewById(R.id.device_name));
        Device device = getPlayWindowState().getDevices().get(windowsIndex);
        String cacheChannelName = getPresenter().getPlayWindow().getStatusTextCache().get(windowsIndex);

        // && binds before ||: the title is blanked when the device is gone, or when a text is
        // cached and loadStatusId is negative.
        if (!TextUtils.isEmpty(cacheChannelName) && loadStatusId < 0 ||
                device == null) {
            getPresenter().getPlayWindow().getStatusTextCache().put(windowsIndex, "");
            setTextIfChanged(deviceTitleName, "");
        } else if (TextUtils.isEmpty(cacheChannelName) || loadStatusId > 0) {
            // Reached only when nothing is cached or loadStatusId is positive, so a cached text
            // with loadStatusId 0 leaves the title as it is. Load type 0 shows the name and stop
            // when all windows or this device are stopped; otherwise the title is blanked once and
            // " " cached so later calls skip it.
            if (loadType == 0) {
                if (getPresenter().getPlayWindow().isAllStopped()) {
                    setTextIfChanged(deviceTitleName, device.getDevicename() + "  " + getString(R.string.stop));
                    getWindowParams().getStatusTextCache().put(windowsIndex, getString(R.string.stop));
                } else {
                    if (device.isStop()) {
                        setTextIfChanged(deviceTitleName, device.getDevicename() + "  " + getString(R.string.stop));
                        getWindowParams().getStatusTextCache().put(windowsIndex, getString(R.string.stop));
                    } else {
                        if (!" ".equals(cacheChannelName)) {
                            setTextIfChanged(deviceTitleName, "");
                            getWindowParams().getStatusTextCache().put(windowsIndex, " ");
                        }
                    }
                }
            } else {
                // Other load types show the name followed by the string for loadStatusId, which
                // must then be a string resource id.
                setTextIfChanged(deviceTitleName, device.getDevicename() + "  " + getString(loadStatusId));
                getWindowParams().getStatusTextCache().put(windowsIndex, getString(loadStatusId));
            }
        }
    }

    /**
     * Compares with the trimmed current text, so setText is skipped when only surrounding spaces
     * differ: a view showing "Cam 1 " given "Cam 1" is left unchanged.
     */
    private void setTextIfChanged(TextView textView, String str) {
        if (!str.equals(textView.getText().toString().trim())) {
            textView.setText(str);
        }
    }
}
