/*
 * Puts a header above a content view and turns touch drags into refresh and load-more requests.
 * onInterceptTouchEvent takes a downward move away from the child when the content is at its top.
 * onTouchEvent then sets the header's height to half the drag distance and updates its state. If
 * the header is at least its full height on release, startRefresh runs and keeps the header open
 * until a(boolean) or stopRefresh closes it. A move up at the bottom sets j and calls the
 * listener's a() without taking the gesture. Top and bottom checks use the g conditions when they
 * are set, and the content's scrollability otherwise.
 */
package com.taltalia.eye.publico.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh container around one list (its child): pulling the list down from its top shows
 * a header, and releasing it past the header's height starts a refresh. Pulling up at the bottom
 * asks for more (a()) when load more is enabled.
 */
public class XRefreshView extends LinearLayout {

    /**
     * a() has an empty default, so a listener only for refresh needs only onRefresh.
     */
    public interface XRefreshViewListener {
        void onRefresh();

        /**
         * Load more.
         */
        default void a() {
        }
    }

    public interface RefreshListener extends XRefreshViewListener {
    }

    public interface b_2 extends XRefreshViewListener {
    }

    /**
     * Loading more (set when a() was asked, cleared by d()).
     */
    public boolean j;

    private final HeaderView header;
    /**
     * The height at which a pull becomes ready, and the height kept open while refreshing: 60 dp
     * in pixels, for example 180 at density 3.
     */
    private final int headerHeight;
    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private final int touchSlop;
    private XRefreshViewListener listener;
    private g.b_2 topCondition;
    private g.a_2 bottomCondition;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * Blocks a second startRefresh and any new pull down while set.
     */
    private boolean refreshing;
    /**
     * True once the current gesture has been taken as a pull down. It is reset on each ACTION_DOWN
     * seen by onInterceptTouchEvent and on release.
     */
    private boolean pulling;
    /**
     * Y of the last ACTION_DOWN; both touch methods measure the drag from it.
     */
    private float downY;
    /**
     * -1 means no refresh yet; the header shows a time only when the value is above 0.
     */
    private long lastRefreshTime = -1;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new HeaderView(context);
        // Index 0 and zero height keep the header hidden above the content, which becomes child 1
        // as getContent expects.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setOnTopRefreshTime(g.b_2 topCondition) {
        this.topCondition = topCondition;
    }

    public void setOnBottomLoadMoreTime(g.a_2 bottomCondition) {
        this.bottomCondition = bottomCondition;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * With true, a refresh starts once the view is laid out.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            // post runs startRefresh later from the view's message queue instead of inside this
            // setter.
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void startRefresh() {
        // A second call while refreshing neither resizes the header nor calls the listener again.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The header stays at full height for as long as the refresh lasts.
        setHeaderHeight(headerHeight);
        header.setState(XRefreshViewState.STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Counts as a success, so the refresh time is recorded.
        a(true);
    }

    public void a() {
        stopRefresh();
    }

    /**
     * Stops the refresh; the refresh time is taken only on success.
     */
    public void a(boolean success) {
        refreshing = false;
        if (success) {
            lastRefreshTime = System.currentTimeMillis();
            e();
        }
        // The header collapses and returns to its normal state whether or not the refresh
        // succeeded.
        setHeaderHeight(0);
        header.setState(XRefreshViewState.STATE_NORMAL);
    }

    /**
     * Restores the time of the last refresh (ms), e.g. kept from an earlier screen.
     */
    public void a(long lastRefreshTime) {
        // A value of 0 or less hides the time line in the header.
        this.lastRefreshTime = lastRefreshTime;
        e();
    }

    /**
     * Shows the last refresh time in the header.
     */
    public void e() {
        header.setRefreshTime(lastRefreshTime);
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /**
     * Ends loading more.
     */
    public void d() {
        // Until this runs, no pull up asks for more again.
        j = false;
    }

    private View getContent() {
        // Child 1 is the content. With no content view this is null, and isAtTop and isAtBottom
        // then report the content as being at both ends.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean isAtTop() {
        if (topCondition != null) {
            return topCondition.b();
        }
        View content = getContent();
        // canScrollVertically(-1) is false when nothing more lies above.
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean isAtBottom() {
        if (bottomCondition != null) {
            return bottomCondition.a();
        }
        View content = getContent();
        return content == null || !content.canScrollVertically(1);
    }

    private void setHeaderHeight(int height) {
        // Setting new layout params requests a layout, so the content moves down as the header
        // grows.
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag origin is recorded here because a child that consumes DOWN keeps it
                // from reaching onTouchEvent.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Returning true takes the rest of the gesture from the child, and later moves
                // arrive in onTouchEvent.
                if (pullRefreshEnable && !refreshing && dy > touchSlop && isAtTop()) {
                    pulling = true;
                    return true;
                }
                // For example, with a slop of 8 a finger moving up 20 px gives dy -20, which is
                // below -8. The gesture is not intercepted, so the list keeps scrolling, and j
                // stops repeat requests.
                if (pullLoadEnable && !j && dy < -touchSlop && isAtBottom()) {
                    j = true;
                    if (listener != null) {
                        listener.a();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning false when pull refresh is off means this view gets no further events
                // of the gesture.
                return pullRefreshEnable;
            case MotionEvent.ACTION_MOVE:
                // This starts the pull when onInterceptTouchEvent did not, for example when no
                // child took the DOWN.
                if (!pulling && pullRefreshEnable && !refreshing && ev.getY() - downY > touchSlop && isAtTop()) {
                    pulling = true;
                }
                if (pulling) {
                    // With a headerHeight of 180, a 400 px drag gives 200 and READY, and a 300 px
                    // drag gives 150 and NORMAL. A move above the origin clamps to 0.
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    setHeaderHeight(height);
                    header.setState(height >= headerHeight ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A CANCEL never starts a refresh, even in READY; it only collapses the
                    // header.
                    if (header.state == XRefreshViewState.STATE_READY && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        header.setState(XRefreshViewState.STATE_NORMAL);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One line of state text, with the last refresh time under it once there is one.
     */
    private static class HeaderView extends TextView implements XRefreshHeaderViewBase {
        /**
         * XRefreshView reads this on release to decide whether to refresh.
         */
        private XRefreshViewState state = XRefreshViewState.STATE_NORMAL;
        private long refreshTime = -1;

        HeaderView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            update();
        }

        @Override
        public void setRefreshTime(long lastRefreshTime) {
            refreshTime = lastRefreshTime;
            update();
        }

        @Override
        public int getHeaderContentHeight() {
            return getHeight();
        }

        @Override
        public void setState(XRefreshViewState refreshState) {
            state = refreshState;
            update();
        }

        /**
         * Rebuilds the whole text from state and refreshTime, so both setters and the constructor
         * call it.
         */
        private void update() {
            int hint;
            switch (state) {
                case STATE_READY:
                    hint = R.string.xrefreshview_header_hint_ready;
                    break;
                case STATE_REFRESHING:
                case STATE_LOADING:
                    hint = R.string.xrefreshview_header_hint_loading;
                    break;
                default:
                    hint = R.string.xrefreshview_header_hint_normal;
                    break;
            }
            String text = getContext().getString(hint);
            // The time is shown as HH:mm in the default locale, with no date.
            if (refreshTime > 0) {
                text += "\n" + getContext().getString(R.string.xrefreshview_last_time,
                        new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(refreshTime)));
            }
            setText(text);
        }
    }
}
