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
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setRightIcon(int iconRes) {
        ImageView right = (ImageView) findViewById(R.id.titlebar_right);
        right.setImageResource(iconRes);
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
        ImageView left = (ImageView) findViewById(R.id.titlebar_left);
        left.setImageResource(iconRes);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(listener);
    }
}
