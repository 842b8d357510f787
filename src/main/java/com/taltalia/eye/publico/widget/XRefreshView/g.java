package com.taltalia.eye.publico.widget.XRefreshView;

/**
 * Conditions XRefreshView asks before a pull starts; without them it asks the list itself.
 */
public interface g {

    /**
     * Whether the list is at its bottom, so a pull up may load more.
     */
    interface a_2 {
        boolean a();
    }

    /**
     * Whether the list is at its top, so a pull down may refresh.
     */
    interface b_2 {
        /**
         * Asked on every move past the touch slop while a pull may start.
         */
        boolean b();
    }
}
