/*
 * Horizontal scroll container that holds one DragDropGrid and moves between pages, each as wide as
 * this view's measured width. The adapter, listeners and gesture scanner are kept in fields so
 * that rebuildGrid and rebuildGridWithScroll can replace the grid and wire them in again. Every
 * page move ends in scrollToPage, which notifies OnPageChangedListener and updates currentPage;
 * handleFling, scrollToNext and scrollToPrevious choose the target. A page set through
 * setPendingPage is applied by the next onLayout as a delayed scroll with no animation. Taps reach
 * the hide/show callback through dispatchTouchEvent, and the external scanner sees events in
 * onInterceptTouchEvent.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.BooleanCallback;
import com.taltalia.eye.publico.util.CommonUtil;

/**
 * 分页容器
 */
public class PagedDragDropGrid extends HorizontalScrollView implements PageTouchHost {
    /**
     * The only child; initGrid replaces it on each rebuild, so references from getGrid go stale
     * after rebuildGrid or rebuildGridWithScroll.
     */
    private DragDropGrid grid;
    private OnItemClickListener onItemClickListener;
    private int backgroundResId;
    private DragDropGrid.DragDropGridListener gestureListener;
    private GestureDetector gestureScanner;
    /**
     * While true, onLayout returns at once: the grid is not laid out and a pending page restore
     * waits.
     */
    public boolean layoutLocked = false;


    /**
     * 记录当前页码
     */
    private int currentPage = 0;
    /**
     * Starts false, so onTouchEvent refuses drags; pages still move through scrollToPage.
     */
    private boolean scrollEnabled;
    private PlayGridAdapter adapter;

    /**
     * Static and shared by every instance: setPendingPage sets it, and the next onLayout of any
     * instance clears it and restores the page.
     */
    public static boolean needsPageRestore = false;
    private OnPageChangedListener pageChangedListener;
    private BooleanCallback hideOrShowListener;

    /**
     * Constructors without an adapter leave it null until setAdapter or setAdapterOnly, and
     * hasNextPage dereferences it.
     */
    public PagedDragDropGrid(Context context) {
        super(context);
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initGrid, which reads backgroundResId.
        setBackground(attrs);
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, PlayGridAdapter cellAdapter) {
        super(context, attrs);
        setBackground(attrs);
        this.adapter = cellAdapter;
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    /**
     * Only creates and attaches the grid; callers wire the adapter and listeners into it
     * afterwards.
     */
    private void initGrid() {
        grid = new DragDropGrid(getContext());
        grid.setBackgroundResource(backgroundResId);
        addView(grid);
    }

    private void initGestureDetector() {
        // Only single-tap-confirmed is handled here; hideOrShowListener must be set before the
        // first tap or the callback throws. In portrait a tap toggles only the window menu.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                hideOrShowListener.onResult(ScreenUtil.isPortrait(getContext()));
                return super.onSingleTapConfirmed(event);
            }
        });
    }

    private void setBackground(AttributeSet attrs) {
        // 0 when the XML has no android:background; initGrid then passes 0 to
        // setBackgroundResource, which leaves the grid without a background.
        backgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(attrs);
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyleAttr, PlayGridAdapter cellAdapter) {
        super(context, attrs, defStyleAttr);
        setBackground(attrs);
        this.adapter = cellAdapter;
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    public PagedDragDropGrid(Context context, PlayGridAdapter cellAdapter) {
        super(context);
        this.adapter = cellAdapter;
        initScrollBarStyle();
        initGrid();
        initGestureDetector();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * super.onLayout is not called, so the grid's bounds come only from here. In landscape
     * SessionState.selectedIndex gets the title height, plus half the height left after the bottom
     * menu and viewHeight, plus viewHeight, 12dp and the status bar; in portrait it gets the
     * screen height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (layoutLocked) return;
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        int screenHeight = ScreenUtil.getScreenHeight(getContext());
        int heightFor3View = (int) getContext().getResources().getDimension(R.dimen.title_height);
        int bottomHeight = (int) getResources().getDimension(R.dimen.bottom_menu_height);

        int viewHeight = screenWidth;
        if (ScreenUtil.isLandscape(getContext())) {
            SessionState.selectedIndex = heightFor3View + (bottom - top - bottomHeight - viewHeight) / 2 + viewHeight + ByteUtils.dip2px(getContext(), 12.0F) + CommonUtil.getStatusBarHeight(getContext());
        } else {
            viewHeight = screenHeight;
            SessionState.selectedIndex = viewHeight;
        }
        int viewWidth = grid.getMeasuredWidth();
        grid.layout(left, 0, viewWidth + left, viewHeight);

        //是否需要进行定位处理
        if (needsPageRestore) {
            needsPageRestore = false;
            restorePageDelayed();
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();

    }

    /**
     * With scrolling off, HorizontalScrollView never sees the event, so no drag scroll starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Wires the adapter, container and click listener into the current grid; the gesture listener
     * and scanner reach it through their own setters.
     */
    public void setAdapter(PlayGridAdapter adapter) {
        this.adapter = adapter;
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Leaves the current grid untouched; the adapter reaches it on the next rebuild and is used by
     * hasNextPage right away.
     */
    public void setAdapterOnly(PlayGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Example: pageCount 3 and currentPage 2 give 3 < 3, false.
     */
    public boolean hasNextPage() {
        int pageCount = adapter.getPageCount();
        return currentPage + 1 < pageCount;
    }

    public void setGestrureScanner(GestureDetector gestrureScanner) {
        this.gestureScanner = gestrureScanner;
        grid.setGestrureScanner(gestrureScanner);
    }

    /**
     * 设置滚动条样式
     */
    public void initScrollBarStyle() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }


    private GestureDetector gestureDetector;

    /**
     * Every event goes to the tap detector before normal dispatch, so taps are seen even when a
     * child consumes them; its result is ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A velocity below -500 moves to the next page and one above 500 to the previous page. For
     * example, -800 goes forward, while 300 or exactly 500 returns false so the caller can handle
     * it.
     */
    public boolean handleFling(float velocityX) {
        if (velocityX < -500) {
            scrollToNext();
            return true;
        } else if (velocityX > 500) {
            scrollToPrevious();
            return true;
        }
        return false;
    }

    public boolean hasPreviousPage() {
        return currentPage - 1 >= 0;
    }

    /**
     * Turns off only this container's scrolling, not the grid's, unlike rebuildGridWithScroll.
     */
    public void rebuildGrid() {
        removeAllViews();
        initGrid();
        setScrollAble(false);
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(onItemClickListener);
        grid.setOnGestureDetectorListener(gestureListener);
        grid.setGestrureScanner(gestureScanner);
    }

    public DragDropGrid getGrid() {
        return grid;
    }


    /**
     * 返回gridview 的位置
     *
     * @return
     */
    public int[] getWindowLocation() {
        // Returns {0, 0} when there is no grid, otherwise the grid's top-left corner in window
        // coordinates.
        int[] location = new int[]{0, 0};
        if (grid == null) {
            return location;
        }
        grid.getLocationInWindow(location);
        return location;
    }

    /**
     * 滚动到前一个页码
     */
    public void scrollToPrevious() {
        // Range checks happen here and in scrollToNext; scrollToPage itself accepts any page.
        int pre = currentPage - 1;
        if (hasPreviousPage()) {
            scrollToPage(pre, true);
        }
    }

    /**
     * 滚动到后一个页码
     */
    public void scrollToNext() {
        int next = currentPage + 1;
        if (hasNextPage()) {
            scrollToPage(next, true);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper. The Runnable reads currentPage when it
     * runs, 100 ms later, after the current layout pass, not when it is posted.
     */
    public void restorePageDelayed() {
        final Handler handler = new Handler();
        final int delay = 100;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPage(currentPage, false);
            }
        }, delay);

    }

    /**
     * 滚动到指定页码
     *
     * @param page
     * @param smooth true为平滑滚动，false为不平滑滚动。如果一开始就要打开指定页，那么就设置为false，这样就不会出现滚动的现象，当需要切换页码时，那么就设置为true，这样就以平滑滚动的形式切换。
     */
    public void scrollToPage(int page, boolean smooth) {
        // Example: page 2 at a width of 1080 gives scrollX 2160. On a tablet, a stored width above
        // 0 that differs from a nonzero current width is saved, and the grid is rebuilt scrollable
        // before the scroll. onPageSelected fires every time. onPageChanged receives (new, old)
        // before currentPage is updated. During a smooth scroll, currentPage changes at once,
        // before the animation ends.
        int viewWidth = this.getMeasuredWidth();
        int scrollX = page * viewWidth;
        if (ScreenUtil.isTablet(App.getInstance())) {
            int save = RuntimeConfig.getNetworkType();
            if (save > 0 && viewWidth > 0) {
                if (save != viewWidth) {
                    RuntimeConfig.setNetworkType(viewWidth);
                    rebuildGridWithScroll(true);
                }
            }
        }

        if (pageChangedListener != null) {
            pageChangedListener.onPageSelected(page);
        }

        if (smooth) {
            this.smoothScrollTo(scrollX, 0);
        } else {
            this.scrollTo(scrollX, 0);
        }

        if (currentPage != page) {
            if (pageChangedListener != null) {
                this.pageChangedListener.onPageChanged(this, page, currentPage);
            }
            currentPage = page;
        }
    }

    
    @Override
    public void disallowParentIntercept() {
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void allowParentIntercept() {
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * The external scanner sees each event that reaches interception; whether to intercept is left
     * to HorizontalScrollView's result.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        if (gestureScanner != null) {
            gestureScanner.onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        grid.setOnItemClickListener(onItemClickListener);
    }

    public void setOnGestureDetectorListener(DragDropGrid.DragDropGridListener gestureListener) {
        this.gestureListener = gestureListener;
        grid.setOnGestureDetectorListener(gestureListener);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollEnabled = scrollAble;
    }

    /**
     * Sets currentPage directly, with no scroll and no listener call; the static flag makes the
     * next onLayout scroll there.
     */
    public void setPendingPage(int pendingPage) {
        this.currentPage = pendingPage;
        PagedDragDropGrid.needsPageRestore = true;
    }

    /**
     * Same as rebuildGrid, except the scroll flag is applied to both this container and the new
     * grid.
     */
    public void rebuildGridWithScroll(boolean scrollable) {
        removeAllViews();
        initGrid();
        setScrollAble(scrollable);
        grid.setScrollAble(scrollable);
        grid.setAdapter(adapter);
        grid.setContainer(this);
        grid.setOnItemClickListener(onItemClickListener);
        grid.setOnGestureDetectorListener(gestureListener);
        grid.setGestrureScanner(gestureScanner);
    }

    /**
     * index counts the grid's children.
     */
    public View getPageView(int index) {
        return grid.getChildAt(index);
    }

    public void setLongClickEnable(boolean longClickEnable) {
        grid.setLongClickEnable(longClickEnable);
    }

    /**
     * Sets the same flag on this container and the grid, unlike setScrollAble, which sets only the
     * container.
     */
    public void setSlipEnable(boolean slipEnable) {
        scrollEnabled = slipEnable;
        grid.setScrollAble(slipEnable);
    }

    public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    public int hitTestGrid(int x, int y) {
        return grid.findIndexAt(x, y);
    }

    public void setIsPopDeleteView(boolean isPopDeleteView) {
        grid.setIsPopDeleteView(isPopDeleteView);
    }

    public void setHideOrShowListener(BooleanCallback listener) {
        this.hideOrShowListener = listener;
    }
}
