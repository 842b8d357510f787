package com.taltalia.eye.publico.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Fragment with the common title bar (layout publico_include_titlebar).
 */
public abstract class TitlebarBaseFragment<P extends ActivityConfig> extends BaseFragment<P> {
    /** The title bar, bound by TitlebarBaseFragment_ViewBinding; null if the layout has none. */
    protected View mTitlebar;

    public View getTitleBarView() {
        return mTitlebar;
    }

    /**
     * Looks views up in rootView, so this works only once the fragment's view has been created.
     */
    public void setTitleText(String title) {
        ((TextView) rootView.findViewById(R.id.titlebar_title)).setText(title);
    }

    /**
     * Shows the title with a back button that closes the host screen.
     */
    public void setTitleWithBack(String title) {
        setTitleText(title);
        // Icon 0 keeps the layout's own back icon and its label.
        setLeftButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) getActivity().finish();
            }
        });
    }

    /**
     * Shows the left button, with the icon when one is given.
     */
    public void setLeftButton(int iconRes, View.OnClickListener listener) {
        ImageView left = (ImageView) rootView.findViewById(R.id.titlebar_left);
        // 0 is no resource, so the icon and label from the layout are kept.
        if (iconRes != 0) {
            left.setImageResource(iconRes);
            ((TextView) rootView.findViewById(R.id.titlebar_left_label)).setText(TitlebarBaseActivity.wordOf(iconRes));
        }
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(listener);
    }

    public void setupTitlebarWithIcon(String title, int iconRes, View.OnClickListener listener) {
        setTitleText(title);
        setLeftButton(iconRes, listener);
    }

    public void setRightIcon(int iconRes) {
        ImageView right = (ImageView) rootView.findViewById(R.id.titlebar_right);
        right.setImageResource(iconRes);
        ((TextView) rootView.findViewById(R.id.titlebar_right_label)).setText(TitlebarBaseActivity.wordOf(iconRes));
        right.setVisibility(View.VISIBLE);
    }

    public void setRightButton(int iconRes, View.OnClickListener listener) {
        setRightIcon(iconRes);
        rootView.findViewById(R.id.titlebar_right).setOnClickListener(listener);
    }

    /**
     * True while the fragment is added, not hidden and its screen is shown.
     */
    public boolean isFragmentVisible() {
        // getUserVisibleHint is true unless a pager or caller has set it false.
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    public void showToast2(String msg) {
        showToast(msg);
    }

    public LayoutInflater getInflater() {
        return obtainLayoutInflater();
    }

    public void showLoading() {
        // Uses the host's single loading dialog. Does nothing when the host isn't a BaseActivity.
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }
}
