/*
 * Mutable state of a paged play grid, shared by whoever holds the object: the windows per page,
 * the selected page and slot, mode flags, and maps of cell views, status texts and positions keyed
 * by global window index. Many getters are aliases over the same few fields, such as windowNum,
 * position, allStopped and cellViews, so one setter changes every one of those names. playAt is
 * the only method that notifies a listener; the other setters just store their value. The global
 * index is page times windowNum plus slot, and getWindowAt recovers the slot.
 */
package com.taltalia.eye.device;

import android.util.SparseIntArray;
import android.widget.RelativeLayout;

import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.device.choice.TileLayoutMode;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import java.util.HashMap;
import java.util.Map;

/**
 * Window layout of a play grid: windows per page, the selected page and slot, the mode (0 normal,
 * 1 PTZ, 2 playback window) and the cell views kept across grid rebuilds.
 */
public class PlayWindow {

    /**
     * Receives the old and new windows-per-page count, plus playAt's other arguments unchanged.
     */
    public interface OnWindowNumChangeListener {
        void onWindowNumChanged(int numBefore, int numAfter, int position, boolean fromBottom,
                                boolean passive, int max);
    }

    private PagedDragDropGrid grid;
    private OnWindowNumChangeListener listener;
    private int windowNum;
    /**
     * Holds the last count that differed from the current one; only playAt, when the count really
     * changes, and setPreviousWinNum write it.
     */
    private int previousWinNum;
    private int currentPage;
    private int currentPos;
    private int currentMode;
    /**
     * Written only by setCurrentPosition and unrelated to getCurrentPosition, which is computed
     * from page and slot.
     */
    private int position;
    /**
     * -1 until setPendingIndex stores an index.
     */
    private int pendingIndex = -1;
    private int pageSize = 1;
    private int cellWidth;
    private boolean allStopped;
    private boolean pageLoading;
    private boolean swapping;
    private TileLayoutMode tileMode = TileLayoutMode.TILE_MODE;
    // cell layouts by global window index; kept so a rebuilt grid gets the same preview views
    private Map<Integer, RelativeLayout> cellViews = new HashMap<>();
    /**
     * reset empties this map but none of the view maps.
     */
    private Map<Integer, String> statusTextCache = new HashMap<>();
    private Map<Integer, RelativeLayout> renderedCells = new HashMap<>();
    private Map<Integer, Integer> cachedWindows = new HashMap<>();
    /**
     * Maps a window index to a paged position; an index with no entry maps to itself in
     * getPositionOf.
     */
    private SparseIntArray pagedPositions = new SparseIntArray();

    public int videoWidth;
    public int videoHeight;

    // playback: the window shown alone in one-window mode, and whether the cells must be refreshed
    private int singlePos;
    private int screenMode = 2; // 0 digital zoom, 1 PTZ, 2 normal
    public boolean needRefresh;
    /**
     * Static, so a single flag covers every PlayWindow in the process.
     */
    private static boolean active;

    public PlayWindow(PagedDragDropGrid grid) {
        this.grid = grid;
    }

    public void setOnWindowNumChangeListener(OnWindowNumChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the windows per page and tells the listener the count before and after.
     */
    public void playAt(int num, int position, boolean fromBottom, boolean passive, int max) {
        // The old count is captured first so the listener sees it. If the count goes from 4 to 9,
        // previousWinNum becomes 4; calling again with 9 keeps previousWinNum at 4, yet the
        // listener is still told (9, 9).
        int before = windowNum;
        if (before != num) {
            previousWinNum = before;
        }
        windowNum = num;
        // The listener is optional; without one the count still changes.
        if (listener != null) {
            listener.onWindowNumChanged(before, num, position, fromBottom, passive, max);
        }
    }

    public PagedDragDropGrid getGrid() {
        return grid;
    }

    public int getWindowNum() {
        return windowNum;
    }

    /**
     * getWindowCount, getCellCount, getCellsPerPage, getWindowMode and getRealPageSize all return
     * this same windowNum.
     */
    public int getWindowCount() {
        return windowNum;
    }

    public int getCellCount() {
        return windowNum;
    }

    public int getCellsPerPage() {
        return windowNum;
    }

    public int getWindowMode() {
        return windowNum;
    }

    public int getRealPageSize() {
        return windowNum;
    }

    public int getPreviousWinNum() {
        return previousWinNum;
    }

    /**
     * Number of pages the grid shows.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Slot of the selected window on its page. */
    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    /** Global index of the selected window. */
    public int getPlayWindow() {
        // With windowNum 4, page 2 and slot 1 give 9. With windowNum still 0, every page gives
        // just the slot.
        return currentPage * windowNum + currentPos;
    }

    public int getCurrentPosition() {
        return getPlayWindow();
    }

    /**
     * Stores into position, not into page or slot, so getCurrentPosition and getPlayWindow are
     * unaffected.
     */
    public void setCurrentPosition(int position) {
        this.position = position;
    }

    /** Window the current mode was set for. */
    public int getPosition() {
        return position;
    }

    public int getLastPosition() {
        // Same field as getPosition.
        return position;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    /** Slot on its page of the window at a global index. */
    public int getWindowAt(int index) {
        // Recovers the slot part of getPlayWindow: index 9 with windowNum 4 gives 1. With
        // windowNum 0 the index comes back unchanged instead of dividing by zero.
        return windowNum > 0 ? index % windowNum : index;
    }

    public void setWindowAt(int index, int pagedPosition) {
        pagedPositions.put(index, pagedPosition);
    }

    public int getPositionOf(int index) {
        // With no stored mapping the index itself comes back, so getPositionOf(5) is 5 until
        // setWindowAt(5, ...) runs.
        return pagedPositions.get(index, index);
    }

    public void swapPositions(int from, int to) {
        // Both views are read before either key is removed. A missing view leaves its new key
        // empty instead of storing null. For example, with only key 0 cached, swapPositions(0, 3)
        // moves that view to 3 and leaves 0 unmapped.
        RelativeLayout fromView = cellViews.get(from);
        RelativeLayout toView = cellViews.get(to);
        cellViews.remove(from);
        cellViews.remove(to);
        if (toView != null) {
            cellViews.put(from, toView);
        }
        if (fromView != null) {
            cellViews.put(to, fromView);
        }
    }

    public Map<Integer, RelativeLayout> getCellViews() {
        return cellViews;
    }

    /**
     * getCachedCells, getCellLayouts and getCellViews return the same live map, so a change made
     * through one shows through all three.
     */
    public Map<Integer, RelativeLayout> getCachedCells() {
        return cellViews;
    }

    /**
     * getStatusTexts returns this same live map.
     */
    public Map<Integer, String> getStatusTextCache() {
        return statusTextCache;
    }

    public Map<Integer, RelativeLayout> getRenderedCells() {
        return renderedCells;
    }

    public Map<Integer, Integer> getCachedWindows() {
        return cachedWindows;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public TileLayoutMode getTileMode() {
        return tileMode;
    }

    public TileLayoutMode getLayoutMode() {
        return tileMode;
    }

    public void setTileMode(TileLayoutMode tileMode) {
        this.tileMode = tileMode;
    }

    public boolean isReady() {
        // Needs a grid and a positive count, which only playAt sets.
        return grid != null && windowNum > 0;
    }

    public boolean isReleased() {
        // The grid is assigned only in the constructor, so this is true only for an instance built
        // with null.
        return grid == null;
    }

    public boolean isRefreshing() {
        return pageLoading;
    }

    /** Full screen is the landscape layout. */
    public boolean isFullScreen() {
        // Landscape is read from the grid's context; with no grid this reports false.
        return grid != null && ScreenUtil.isLandscape(grid.getContext());
    }

    public boolean isZoomed() {
        // isZoomed and isPtzActive both test mode 1; screenMode is not consulted.
        return currentMode == 1;
    }

    public boolean isPtzActive() {
        return currentMode == 1;
    }

    public boolean isPlaybackWindow() {
        return currentMode == 2;
    }

    public boolean isMultiWindow() {
        return windowNum > 1;
    }

    public boolean isSwapLocked() {
        return swapping;
    }

    public void setSwapping(boolean swapping) {
        this.swapping = swapping;
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    /** True after stop all, until windows are played again. */
    public boolean isAllStopped() {
        return allStopped;
    }

    public boolean isBusy() {
        // isBusy, isStopped and isAllStopped all read the one allStopped flag.
        return allStopped;
    }

    public void setPlayEnabled(boolean allStopped) {
        // The argument is stored directly as allStopped, so passing true marks everything stopped.
        this.allStopped = allStopped;
    }

    // ---- playback ----

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public int getCurrentIndex() {
        return getPlayWindow();
    }

    public int getCurrentWindow() {
        return getPlayWindow();
    }

    public int getSinglePos() {
        return singlePos;
    }

    public void setSinglePos(int singlePos) {
        this.singlePos = singlePos;
    }

    public void setPreviousWinNum(int previousWinNum) {
        this.previousWinNum = previousWinNum;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    public Map<Integer, RelativeLayout> getCellLayouts() {
        return cellViews;
    }

    public Map<Integer, String> getStatusTexts() {
        return statusTextCache;
    }

    public void setDragging(boolean dragging) {
        // Dragging and swapping share one flag, so ending a drag also clears the swap lock.
        setSwapping(dragging);
    }

    public boolean isStopped() {
        return allStopped;
    }

    public void setStopped(boolean stopped) {
        allStopped = stopped;
    }

    /**
     * Back to the first page and window; the cell views are kept.
     */
    public void reset() {
        // windowNum, the modes, previousWinNum, position and pagedPositions all survive;
        // statusTextCache is the only map emptied.
        currentPage = 0;
        currentPos = 0;
        singlePos = 0;
        statusTextCache.clear();
    }
}
