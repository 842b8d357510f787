/*
 * Puts one set of fling and position methods in front of a platform scroller. getScroller picks
 * the implementation from the running SDK level: PreGingerScroller below 9, GingerScroller from 9
 * up.
 */
package com.taltalia.eye.publico.widget.photoview.scrollerproxy;

import android.content.Context;
import android.os.Build;

/**
 * Fling scroller over OverScroller (API 9 and up) or Scroller.
 */
public abstract class ScrollerProxy {

    public static ScrollerProxy getScroller(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            return new PreGingerScroller(context);
        }
        return new GingerScroller(context);
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                               int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
