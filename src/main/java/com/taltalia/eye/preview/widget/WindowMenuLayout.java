/*
 * Manages one PTZ image button in a preview window menu. A click that passes the fast-click check
 * asks the presenter to switch choice mode, once a fragment has been set. The exposed listener
 * swaps the button icon when the zoom state changes.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;

/**
 * 云台等预览窗口菜单布局
 */

public class WindowMenuLayout extends LinearLayout implements View.OnClickListener {
    private ImageView ptzButton;
    private PreviewFragment previewFragment;
    private AlarmOutputListener operationListener;

    public WindowMenuLayout(Context context) {
        super(context);
    }

    public WindowMenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The button must be found before initListeners attaches its click listener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initListeners();
    }

    public void setPreviewFragment(PreviewFragment fragment) {
        this.previewFragment = fragment;
    }

    private void findViews(){
        ptzButton = (ImageView) findViewById(R.id.preview_iv_ptz);
    }

    /**
     * A true zoom state shows the pressed zoom icon, and false restores the default cloud
     * selector.
     */
    private void initListeners(){
        ptzButton.setOnClickListener(this);
        operationListener = new AlarmOutputListener() {

            @Override
            public void onZoomChanged(boolean geted) {
                ptzButton.setImageResource(geted?R.drawable.live_btn_zoom_pre:R.drawable.selector_bottom_cloud);
            }
        };
    }

    /**
     * Returns null until setPreviewFragment has been called, and callers other than getPlayWindow
     * check for that.
     */
    private MultiPreviewPresenter getParentP(){
        return previewFragment == null? null: (MultiPreviewPresenter)previewFragment.getPresenter();
    }

    public AlarmOutputListener getOperationListener() {
        return operationListener;
    }

    /**
     * Has no null check, so it fails if no fragment has been set.
     */
    public PlayWindow getPlayWindow(){
        return getParentP().getPlayWindow();
    }

    /**
     * Clicks are ignored when repeated too fast or when no fragment has been set yet.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick(view.getId())) return;
        if (view.getId() == R.id.preview_iv_ptz && getParentP() != null){
            getParentP().switchChoiceMode();
        }
    }
}
