/*
 * One playback window cell. A caller gives it a PlayWindow and a PlayPosition, then calls
 * bindPreview, which stores playContainer, moves the preview image and record icon into it and
 * sizes everything with layoutPreview. setPlayerCore(null) then puts a centred add-device button
 * into playContainer, which needs playWindow, position and playContainer already set. setPosition
 * picks the selected or unselected frame for the first child by comparing with
 * SessionState.playbackPosition.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.LayoutListener;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;

/**
 * 播放窗口
 */
public class PlayCellLayout extends RelativeLayout {
    /**
     * addAddButton reads position.position for the button tag, so setPosition must come before
     * setPlayerCore(null).
     */
    private PlayPosition position;
    private PlayerCore playerCore;            // 播放core对象
    private RelativeLayout playContainer;
    private LayoutListener layoutListener;
    /**
     * setAddButtonLayoutParams and layoutPreview both dereference it.
     */
    private PlayWindow playWindow;
    private ImageView previewImage;//预览图
    private ImageView addButton;

    public PlayCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout getPlayContainer() {
        return playContainer;
    }

    public PlayerCore getPlayerCore() {
        return playerCore;
    }

    public PlayPosition getPosition() {
        return position;
    }

    /**
     * The button is a square one third of the cell size, halved again for a single window. For
     * example, a cell size of 600 gives 200, and 100 with one window.
     */
    public void setAddButtonLayoutParams(ImageView addButton) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.height = PlayWindowHelper.calcCellSize(getContext(), playWindow) / 3;
        layoutParams.width = layoutParams.height;
        if (playWindow.getWindowCount() == 1) {
            int width = layoutParams.width;
            int height = layoutParams.height;
            layoutParams.width = width / 2;
            layoutParams.height = height / 2;
        }
        layoutParams.addRule(CENTER_IN_PARENT);
        addButton.setImageResource(R.drawable.selector_btn_addcam2);
        addButton.setId(R.id.adddeviceid);
        addButton.setLayoutParams(layoutParams);
    }

    public void setOnLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;
    }

    public void setPlayWindow(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    /**
     * null means the cell has no player, so the add-device button is shown.
     */
    public void setPlayerCore(PlayerCore playerCore) {
        this.playerCore = playerCore;
        if (playerCore == null) {
            addAddButton();
        }
    }

    /**
     * Uses equals against SessionState.playbackPosition; the frame changes only when the first
     * child is a RelativeLayout.
     */
    public void setPosition(PlayPosition position) {
        this.position = position;
        int page = position.page;
        int index = position.index;

        if (SessionState.playbackPosition.equals(position)) {
            if(getChildAt(0) instanceof RelativeLayout) {
                ((RelativeLayout)getChildAt(0)).setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
            }
        } else {
            if(getChildAt(0) instanceof RelativeLayout) {
                ((RelativeLayout)getChildAt(0)).setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
            }
        }
    }

    /**
     * ClickUtil.isFastClick drops repeated taps; a click opens add-device only when the layout
     * listener is a PlayWindowBaseFragment, and it passes the position stored in the tag.
     */
    private void addAddButton() {
        addButton = new ImageView(getContext());
        setAddButtonLayoutParams(addButton);
        addButton.setTag(position.position);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }

                if (layoutListener != null) {
                    if (layoutListener instanceof PlayWindowBaseFragment) {
                        int pos = (int) v.getTag();
                        ((PlayWindowBaseFragment) layoutListener).openAddDevice(pos);
                    }
                }
            }
        });

        playContainer.addView(addButton);
    }

    /**
     * 绑定预览图
     *
     * @param preview
     * @param playContainer
     */
    public void bindPreview(RelativeLayout preview, RelativeLayout playContainer) {
        // The old preview's views are found, then removed from it, because a view with a parent
        // cannot be added to playContainer. A new black FIT_XY image is made when none is found.
        this.playContainer = playContainer;
        ImageView recordIcon = null;

        if (preview != null) {
            previewImage = (ImageView) preview.findViewById(R.id.preview_image_id);
            recordIcon = (ImageView) preview.findViewById(R.id.record_icon);

            preview.removeAllViews();
        }

        if (previewImage == null) {
            previewImage = new ImageView(getContext());
            previewImage.setId(R.id.preview_image_id);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        }

        // Runs before addView; layoutPreview creates the image's LayoutParams when it has none.
        layoutPreview(this.playContainer);

        this.playContainer.addView(previewImage);

        if (recordIcon != null) {
            this.playContainer.addView(recordIcon);
        }
    }

    /**
     * mCol is the whole square root of the window count: 4 gives 2, 9 gives 3, 6 gives 2. preview
     * must hold RelativeLayout.LayoutParams and sit in a RelativeLayout holding rl_state_bar. In
     * portrait the stored width is used when above 0; for example, (1080 / 2) - 4 gives a width of
     * 536. With rowHeight 700 and stateHeight 40, the height is 536 - 40 = 496.
     */
    public void layoutPreview(RelativeLayout preview) {
        LayoutParams previewLP = (LayoutParams) preview.getLayoutParams();
        int mCol = (int) Math.sqrt(playWindow.getWindowCount());
        int w = ScreenUtil.getScreenWidth(getContext());
        int h = ScreenUtil.getScreenHeight(getContext());
        int margin = getResources().getDimensionPixelSize(R.dimen.play_paged_grid_edge_margin);
        int stateHeight = getResources().getDimensionPixelSize(R.dimen.play_play_cell_state_bar_height);
        int border = getResources().getDimensionPixelSize(R.dimen.play_play_cell_windows_padding);
        // Each row of windows gets its share of the page's height (the grid's, once measured).
        int pageHeight = playWindow.getGrid().getGrid().getPageHeight();
        int rowHeight = (pageHeight > 0 ? pageHeight : h) / mCol - border;
        if (ScreenUtil.isLandscape(getContext())) {
            // Landscape: (screen - 2 margins) / columns - border, e.g. (1920-40)/2-4 = 936 wide.
            w = (w - margin * 2) / mCol - border;
            previewLP.width = w;
        } else {
            int savedWidth = RuntimeConfig.getNetworkType();
            previewLP.width = (savedWidth > 0 ? savedWidth : w) / mCol - border;
        }
        // A window with its state bar is at most as high as wide, and its row fits in the page.
        previewLP.height = Math.min(previewLP.width, rowHeight) - stateHeight;

        // The right and bottom margins separate neighbouring windows; the left and top margins
        // stay 0.
        previewLP.setMargins(0, 0, border, border);
        preview.setLayoutParams(previewLP);

        LayoutParams previewImageLP = (LayoutParams) previewImage.getLayoutParams();
        if (previewImageLP == null) {
            previewImageLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // The image takes the container's exact size, so FIT_XY stretches the frame over the whole
        // window.
        previewImageLP.width = previewLP.width;
        previewImageLP.height = previewLP.height;
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setId(R.id.preview_image_id);
        previewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));

        previewImage.setLayoutParams(previewImageLP);

        // The state bar matches the preview's width and has a fixed height of stateHeight.
        RelativeLayout parent = (RelativeLayout) preview.getParent();
        View stateBar = parent.findViewById(R.id.rl_state_bar);
        LayoutParams stateBarLp = (LayoutParams) stateBar.getLayoutParams();
        stateBarLp.width = previewLP.width;
        stateBarLp.height = stateHeight;
        stateBar.setLayoutParams(stateBarLp);
    }
}
