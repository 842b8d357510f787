package com.velvelix.mvpart.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

    /**
     * Tints the drawable itself (mutated, so other users of the resource keep their colour) and
     * gives it its intrinsic bounds when it has none, as setCompoundDrawables needs.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the given one.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Bounds already set are kept, so a size chosen by the caller is not overwritten.
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
