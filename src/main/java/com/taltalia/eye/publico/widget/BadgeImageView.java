/*
 * Draws the image and then a red pill with centred white text over its top right corner. The
 * pill's size comes from the text size and the text width. Setting new text calls invalidate.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a small text badge (e.g. the playback speed) in its top right corner; an empty
 * text shows no badge.
 */
public class BadgeImageView extends ImageView {
    private String badgeText = "";
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        // 10 sp in pixels, so the badge follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeTextValue(String text) {
        // null is stored as an empty string, so the check in onDraw hides the badge.
        badgeText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(badgeText)) return;
        // With a text size of 30 px, pad is 10 and the height is 40. The width is at least 40, so
        // a short text gives a circle.
        float pad = textPaint.getTextSize() / 3;
        float h = textPaint.getTextSize() + pad;
        float w = Math.max(h, textPaint.measureText(badgeText) + 2 * pad);
        badgeRect.set(getWidth() - w, 0, getWidth(), h);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(badgeRect, h / 2, h / 2, badgePaint);
        // The baseline sits pad above the pill's bottom and is raised by half the descent, so the
        // glyphs look vertically centred.
        canvas.drawText(badgeText, badgeRect.centerX(), h - pad - textPaint.descent() / 2, textPaint);
    }
}
