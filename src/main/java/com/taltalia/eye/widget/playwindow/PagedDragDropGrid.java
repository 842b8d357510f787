/*
 * Pages a single DragDropGrid horizontally inside a scroll view, where each page is one child of
 * the grid and a page's scroll offset is the view's measured width times its index. currentPage
 * tracks the page last scrolled to, and scrollToPage is the single path that moves the view and
 * notifies the page listener. Touches take three routes: in landscape every event feeds a tap
 * detector that calls the hide/show listener; intercepted events feed the external gesture
 * scanner; the view scrolls from touches itself only while scrollable is true. Adapter, listeners
 * and gesture scanner are kept in fields so that rebuildGrid and resetGrid can wire them onto a
 * freshly created grid. onLayout sizes and places the grid, and a restorePage call is turned into
 * a delayed scroll on the next layout.
 */
package com.taltalia.eye.widget.playwindow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.listener.HideOrShowListener;
import com.taltalia.eye.utils.DeviceUtils;

/**
 * Paged grid with drag n drop support
 */
public class PagedDragDropGrid extends HorizontalScrollView implements PageController {

	/**
	 * Read by hasNextPage and hasPreviousPage; scrollToPage updates it only after onPageChanged,
	 * so the listener receives the old index as its last argument.
	 */
	private int currentPage = 0;
	private PageAdapter adapter;
	/**
	 * While false, onTouchEvent returns false and the view never scrolls from a drag; pages then
	 * change only through scrollToPage and the calls built on it.
	 */
	private boolean scrollable;
	private DragDropGrid grid;
	/**
	 * Applied to the grid in initGrid, so setBackground must run before initGrid; the constructors
	 * that take no AttributeSet leave it 0.
	 */
	private int backgroundRes = 0;
	/**
	 * Kept, together with the two fields below, so that setAdapter, rebuildGrid and resetGrid can
	 * hand it to a new grid.
	 */
	private OnItemClickListener itemClickListener;
	private GestureDetector gestureScanner;
	/**
	 * Fed by dispatchTouchEvent only in landscape.
	 */
	private GestureDetector tapDetector;
	public boolean layoutFixed = false; // when set, onLayout leaves the layout untouched

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Order matters: backgroundRes must be read before initGrid applies it to the grid.
		setBackground(attrs);
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(attrs);
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle, PageAdapter adapter) {
		super(context, attrs, defStyle);
		setBackground(attrs);
		this.adapter = adapter;
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}

	public PagedDragDropGrid(Context context) {
		super(context);
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}

	public PagedDragDropGrid(Context context, PageAdapter adapter) {
		super(context);
		this.adapter = adapter;
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}



	public PagedDragDropGrid(Context context, AttributeSet attrs,
			PageAdapter adapter) {
		super(context, attrs);
		setBackground(attrs);
		this.adapter = adapter;
		disableScrollBar();
		initGrid();
        initGestureDetector();
	}

	private void initGestureDetector() {
		// onSingleTapConfirmed fires only once the double-tap timeout has passed, so a double tap
		// does not trigger the hide/show listener.
		tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                hideOrShowListener.onHideOrShow();
                return super.onSingleTapConfirmed(e);
            }
        });
    }

	private HideOrShowListener hideOrShowListener;
	public void setHideOrShowListener(HideOrShowListener listener) {
		this.hideOrShowListener = listener;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before normal dispatch, even ones a child later consumes,
		// and its result is ignored, so no event is taken away from the children.
		if (!DeviceUtils.isPortrait(getContext())) {
			if(tapDetector != null){
				tapDetector.onTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A HorizontalScrollView accepts only one direct child, so callers that rebuild the grid
	 * remove the old one before calling this.
	 */
	private void initGrid() {
		grid = new DragDropGrid(getContext());
		grid.setBackgroundResource(backgroundRes);
		addView(grid);
	}

	/**
	 * Pages are the grid's children, so a page index is also a child index.
	 */
	public View getPageAt(int i) {
		return grid.getChildAt(i);
	}

    public int getCellIndex(int posX, int posY) {
        return grid.getCellIndex(posX, posY);
    }

	/**
	 * Try to fetch android:background attribute
	 */
	private void setBackground(AttributeSet attrs) {
		// Falls back to 0 when the attribute is absent, so the grid then gets no background.
		backgroundRes = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "background", 0);
	}

	/**
	 * Falls back to {0, 0} when no grid exists.
	 */
	public int[] getWindowLocation() {
		int[] location = { 0, 0 };
		if (grid != null)
			grid.getLocationInWindow(location);
		return location;
	}

	public void disableScrollBar() {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	private OnPageChangeListener pageListener;

	/**
	 * Add a new OnPageChangedListener to the current grid
	 */
	public void setOnPageChangedListener(OnPageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Attach an OnItemClickListener to the current grid
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		// The listener is also stored so that a rebuilt grid can be given it again.
		grid.setOnItemClickListener(listener);
	}

	private DragDropGrid.DragGestureListener dragGestureListener;

	/**
	 * Attach a GestureListener to the current grid
	 */
	public void setGestrureScanner(GestureDetector gestureScanner){
		this.gestureScanner = gestureScanner;
		grid.setGestrureScanner(gestureScanner);
	}

	public void setIsPopDeleteView(boolean isPopDeleteView){
		grid.setIsPopDeleteView(isPopDeleteView);
	}
	public void setOnGestureDetectorListener(DragDropGrid.DragGestureListener listener) {
		this.dragGestureListener = listener;
		grid.setOnGestureDetectorListener(listener);
	}

	public void setScrollAble(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Set the adapter to the inner grid
	 */
	public void setAdapter(PageAdapter adp) {
		this.adapter = adp;
		grid.setAdapter(adp);
		// Gives the grid this view as its PageController, so the grid can read the current page
		// and switch touch interception on and off.
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
	}

	public void setAdapterOnly(PageAdapter adp) {
		this.adapter = adp;
	}

	/**
	 * 重新创建 grid，并重新设置 adapter 和监听器
	 */
	public void rebuildGrid(boolean adjustPoint) {
		// adjustPoint sets the scrollable flag on this view and on the new grid; resetGrid sets
		// only this view's flag, to false, and leaves the new grid's flag unset.
		removeAllViews();
		initGrid();
		setScrollAble(adjustPoint);
		grid.setScrollAble(adjustPoint);
		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
		grid.setOnGestureDetectorListener(dragGestureListener);
		grid.setGestrureScanner(gestureScanner);
	}

	/**
	 * 重置 grid
	 */
	public void resetGrid() {
		removeAllViews();
		initGrid();
		setScrollAble(false);
		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
		grid.setOnGestureDetectorListener(dragGestureListener);
		grid.setGestrureScanner(gestureScanner);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		// Every intercepted event also goes to the external gesture scanner, while the decision
		// returned stays the scroll view's own.
		if(gestureScanner!=null){
			gestureScanner.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}
	

	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onTouchEvent(ev);
		} else{
			return false;
		}
	}

    /** Set by restorePage; the next layout then scrolls back to the current page. */
    public static boolean pendingScroll = false;
	/**
	 * Offset is measured width times page, for example 1080 * 2 = 2160. onPageSelected fires on
	 * every call, even for the current page; onPageChanged fires only when the page differs, with
	 * the new index first and the old one second.
	 */
	public void scrollToPage(int page, boolean smooth) {
		int width = getMeasuredWidth();
		Log.i("TAG61", "width="+width);
		int offset = width * page;
		if (pageListener != null) {
			pageListener.onPageSelected(page);
		}
        if ( smooth ) {
            smoothScrollTo(offset, 0);
        } else {
            scrollTo(offset, 0);
        }
        if(currentPage!=page){
            if (pageListener != null) {
                pageListener.onPageChanged(this, page, currentPage);
            }
            currentPage = page;
        }

	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/**
	 * Shift to the previous page if possible
	 */
	public void previousPage() {
		// Does nothing on the first page.
		int newPage = currentPage - 1;
		if (hasPreviousPage())
			scrollToPage(newPage, true);
	}

	/**
	 * Shift to the next page if possible
	 */
	public void nextPage() {
		int newPage = currentPage + 1;
		if (hasNextPage())
			scrollToPage(newPage, true);
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void enableTouchIntercept() {
		 // Letting ancestors intercept again restores normal scrolling after a drag.
		 requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void disableTouchIntercept() {
		 // Stops this view and its ancestors from intercepting, so the grid keeps the whole touch
		 // stream, for example during a drag.
		 requestDisallowInterceptTouchEvent(true);		
	}

	/**
	 * Check if there is a next page
	 */
	public boolean hasNextPage() {
		// Needs an adapter. With 3 pages, page 1 has a next page (2 < 3) and page 2 does not.
		return currentPage + 1 < adapter.pageCount();
	}

	/**
	 * Check if there is a previous page
	 */
	public boolean hasPreviousPage() {
		return (currentPage - 1 >= 0);
	}
	
	/**
	 * Neither scrolls nor notifies. pendingScroll is static, so whichever instance lays out next,
	 * with layoutFixed false, consumes it.
	 */
	public void restorePage(int pageIndex) {
		currentPage = pageIndex;
		pendingScroll = true;
	}

    /**
     * 竖屏时 grid 在标题栏和底部菜单之间垂直居中，横屏时从顶部开始。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When layoutFixed is set, the whole method is skipped, super.onLayout included.
        if(!layoutFixed){
            final Context context = getContext();
            int statusbarHeight = (int) context.getResources().getDimension(R.dimen.title_height);
            int menubarHeight = (int) getResources().getDimension(R.dimen.bottom_menu_height);
            int top;
            int width;
            if (DeviceUtils.isPortrait(getContext())) {
                width = AppConfig.screenWidth;
                // The grid is a square with the screen width as its side, centred above the bottom
                // menu: height 1600, menu 120 and width 1080 give top = 200. playWindowBottom then
                // adds the title height and the status-bar height, for example 100 + 200 + 1080 +
                // 60 = 1440.
                top = (b - t - menubarHeight - width) / 2;
                AppConfig.playWindowBottom = statusbarHeight + top + width + DeviceUtils.getStatusBarHeight(context);
            } else {
                // In landscape the square's side is the screen height and it starts at the top.
                AppConfig.playWindowBottom = AppConfig.screenHeight;
                width = AppConfig.screenHeight;
                top = 0;
            }

            // The superclass lays out with the computed top, then the grid is placed again at its
            // measured width and the square's height.
            super.onLayout(changed, l, top, r, b);
            int videoWidth = grid.getMeasuredWidth();
            grid.layout(l, top, l + videoWidth, top + width);
            if (pendingScroll) {
                // Cleared before scheduling, so one restorePage call yields exactly one scroll.
                pendingScroll = false;
                scrollToCurrentPage();
            }
        }
    }
	
	public void scrollToCurrentPage() {
	    // The Handler binds to the looper of the calling thread, here the UI thread during layout.
	    // After 100 ms it jumps to the page without animation.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
			@Override public void run() {
	            scrollToPage(currentPage, false);
	        }
	    }, 100);
	}
	

    /**
     * A negative velocity below -500 goes to the next page and a positive one above 500 to the
     * previous page. For example, -800 calls nextPage and 300 returns false. The method returns
     * true even when no page lies in that direction.
     */
    public boolean handleFling(float velocityX) {
        boolean handled = false;
        if (velocityX < -500) {
        	handled = true;
            nextPage();
        } else if (velocityX > 500) {
        	handled = true;
            previousPage();
        }
        
        return handled;
    }
}
