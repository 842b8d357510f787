/*
 * Five view kinds, NOSCROLLVIEW through NONE, with no fields.
 */
package com.dorbenix.eye.widget.XRefreshView;

public enum XRefreshViewType {
    NOSCROLLVIEW, ABSLISTVIEW, SCROLLVIEW, WEBVIEW,NONE
}
