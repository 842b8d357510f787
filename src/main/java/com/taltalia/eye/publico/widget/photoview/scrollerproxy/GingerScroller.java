/*
 * Scroller adapter for API 9 and above that passes fling, position and stop calls to an
 * OverScroller, so overscroll distances take effect.
 */
package com.taltalia.eye.publico.widget.photoview.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerScroller extends ScrollerProxy {

    protected final OverScroller scroller;
    private boolean scrollPending = false;

    public GingerScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // When scrollPending is set, one step is computed and thrown away and the flag is cleared,
        // so this call returns the state after a second step.
        if (scrollPending) {
            scroller.computeScrollOffset();
            scrollPending = false;
        }
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {// 表示当前惯性滚动是否已结束
        return scroller.isFinished();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int overX, int overY) {
        // overX and overY go through as the distances the fling may run past its bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {//放弃当前惯性滚动
        scroller.forceFinished(finished);
    }
}
