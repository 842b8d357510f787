package com.taltalia.eye.publico.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Screen with the common title bar (layout publico_include_titlebar): a back button, a title and
 * an optional right button.
 */
public abstract class TitlebarBaseActivity<P extends ActivityConfig> extends BaseActivity<P> {
    /** The title bar, bound by TitlebarBaseActivity_ViewBinding; null if the layout has none. */
    protected View mTitlebar;

    /**
     * Throws NullPointerException if the layout has no titlebar_title. The other setters behave
     * the same for their views.
     */
    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(title);
    }

    /**
     * Shows the title with a back button that closes the screen.
     */
    public void setTitleWithBack(String title) {
        setTitleText(title);
        View back = findViewById(R.id.titlebar_left);
        back.setVisibility(View.VISIBLE);
        // Back finishes only this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the icon and its word together. The click listener is left as it was; setRightButton
     * sets it.
     */
    public void setRightIcon(int iconRes) {
        ImageView right = (ImageView) findViewById(R.id.titlebar_right);
        right.setImageResource(iconRes);
        ((TextView) findViewById(R.id.titlebar_right_label)).setText(wordOf(iconRes));
        right.setVisibility(View.VISIBLE);
    }

    public void setRightButton(int iconRes, View.OnClickListener listener) {
        setRightIcon(iconRes);
        findViewById(R.id.titlebar_right).setOnClickListener(listener);
    }

    /**
     * Title with a left icon button (e.g. the menu) instead of back.
     */
    public void setupTitlebarWithIcon(String title, int iconRes, View.OnClickListener listener) {
        setTitleText(title);
        // Uses the same view as the back button, so calling this after setTitleWithBack replaces
        // the finish listener.
        ImageView left = (ImageView) findViewById(R.id.titlebar_left);
        left.setImageResource(iconRes);
        ((TextView) findViewById(R.id.titlebar_left_label)).setText(wordOf(iconRes));
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(listener);
    }

    /**
     * The word shown under a title-bar icon (the icons are plain placeholders): what the icon's
     * button does on the screens that set it; the back icons say Back.
     */
    static int wordOf(int iconRes) {
        // Any icon not listed, 0 included, gets R.string.back. Package-private and static so the
        // fragment base shares it.
        if (iconRes == R.drawable.selector_title_menu) return R.string.menu;
        if (iconRes == R.drawable.selector_title_device) return R.string.chanel_num;
        if (iconRes == R.drawable.selector_add_chanel) return R.string.label_search;
        if (iconRes == R.drawable.selector_add_dev) return R.string.label_add;
        if (iconRes == R.drawable.selector_add_dev_online) return R.string.refresh;
        if (iconRes == R.drawable.selector_file_edit) return R.string.label_edit;
        if (iconRes == R.drawable.selector_file_edit_cancel) return R.string.cancel;
        if (iconRes == R.drawable.selector_delete_all) return R.string.label_clear;
        if (iconRes == R.drawable.selector_devadd_save || iconRes == R.drawable.publico_selector_save) return R.string.save;
        return R.string.back;
    }
}
