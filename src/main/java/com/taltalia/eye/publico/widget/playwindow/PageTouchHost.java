/*
 * Lets a child read the current page and toggle whether its parent may intercept touches.
 */
package com.taltalia.eye.publico.widget.playwindow;

public interface PageTouchHost {
    int getCurrentPage();
    void disallowParentIntercept();
    void allowParentIntercept();
}
