/*
 * A ViewPager that lets an optional GestureDetector see each touch event before normal paging. It
 * also logs and swallows two exception types that the pager can throw while deciding whether to
 * intercept a touch.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
    private GestureDetector gestureDetector;

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 将触摸事件交给GestureDetector处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes, and its result is ignored, so dispatch always continues to
        // the pager and its children.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    // 捕获ViewPager拦截触摸事件时抛出的异常
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("HackyViewPager", "hacky viewpager error2");
            return false;
        }

    }
}
