/*
 * Describes one menu entry: a title, an icon resource and the fragment tag that MenuAdapter
 * compares to decide which row is highlighted.
 */
package com.taltalia.eye.menu.model;

public class MenuItem {

    private String title;
    private int iconRes;
    private String fragmentTag;

    public MenuItem() {
    }

    public String getFragmentTag() {
        // Null is replaced with an empty string and stored, so callers never get null.
        fragmentTag = fragmentTag == null ? "" : fragmentTag;
        return fragmentTag;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        title = title == null ? "" : title;
        return title;
    }

    public MenuItem(String title, int iconRes, String fragmentTag) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragmentTag = fragmentTag;
    }

}
