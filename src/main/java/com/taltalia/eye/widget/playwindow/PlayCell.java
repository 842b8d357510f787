/*
 * Represents one cell of the play-window grid, holding its row and column and showing a selected
 * or unselected background. bindPlayContainer moves the preview image and record icon from an old
 * container into a new one and sizes them through layoutPreview, which also stores the cell size
 * in AppConfig.cellSize. setPlayerCore(null) then adds an add-device button sized from that cell
 * size. setWindow must come before bindPlayContainer and setPlayerCore, because both size
 * calculations read the window count. bindPlayContainer must come before setPlayerCore(null),
 * because the button goes into playContainer.
 */
package com.taltalia.eye.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.model.WindowPosition;
import com.taltalia.eye.model.PreviewPresenter;
import com.taltalia.eye.listener.PlayCellListener;
import com.taltalia.eye.fragment.BaseWindowFragment;
import com.taltalia.eye.utils.DensityUtils;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.widget.MyImageView;

public class PlayCell extends RelativeLayout {
    private WindowPosition position;
    private PreviewPresenter windowConfig;
    private int rowIndex;
    private int columnIndex;
    private RelativeLayout playContainer;
    private PlayCellListener layoutListener;
    private ImageView addButton;
    private PlayerCore playerCore;
    private MyImageView previewImage;
    /**
     * Space reserved under each preview for the title bar, in dp; gapPx is subtracted as a pixel
     * gap between cells.
     */
    private int paddingDp = 20;
    private int gapPx = 4;
    
    public PlayCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCore getPlayerCore() {
        return playerCore;
    }

    public void setPlayerCore(PlayerCore playerCore) {
        this.playerCore = playerCore;
        // Only a null core adds the button; a non-null core neither adds one nor removes an
        // existing one.
        if (this.playerCore == null) {
            addAddButton(AppConfig.cellSize);
        }
    }

    private void addAddButton(int windowSize) {
        addButton = new ImageView(getContext());
        layoutAddButton(addButton, windowSize);
        // The tag holds the column index at creation time, so setPosition must run first; the
        // click handler reads it back as an Integer.
        addButton.setTag(columnIndex);
        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The click is forwarded only when the listener is a BaseWindowFragment.
                if (null != layoutListener
                        && layoutListener instanceof BaseWindowFragment) {
                    int index = (Integer) v.getTag();
                    ((BaseWindowFragment) layoutListener).onAddDeviceClick(index);
                }
            }
        });
        playContainer.addView(addButton);
    }

    public void setOnLayoutListener(PlayCellListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public WindowPosition getPosition() {
        return position;
    }

    public void setPosition(WindowPosition position) {
        this.position = position;
        this.rowIndex = position.row;
        this.columnIndex = position.column;
        // The background is chosen once, when the position is set, by comparing it with
        // AppConfig.selectedPosition.
        if (AppConfig.selectedPosition.equals(position)) {
            setBackgroundColor(getContext().getResources().getColor(
                    R.color.window_selected));
        } else {
            setBackgroundColor(getContext().getResources().getColor(
                    R.color.window_unselected));
        }
    }

    public RelativeLayout getPlayContainer() {
        return playContainer;
    }

    public void bindPlayContainer(RelativeLayout oldPlayParent,
            RelativeLayout playParent) {
        this.playContainer = playParent;
        ImageView oldIconView = null;
        // The old container is emptied after the preview and icon are found, because a view that
        // still has a parent cannot be added to another one.
        if (null != oldPlayParent) {
            previewImage = (MyImageView) oldPlayParent
                    .findViewById(R.id.preview_image_id);
            oldIconView = (ImageView) oldPlayParent
                    .findViewById(R.id.record_icon);
            oldPlayParent.removeAllViews();
        }
        // A new preview is made when none is found; with no old container, any preview kept from
        // an earlier call is reused.
        if (null == previewImage) {
            previewImage = new MyImageView(getContext());
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImage.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.black));
            previewImage.setId(R.id.preview_image_id);
        }

        // The cell size is the shorter side of the preview.
        AppConfig.cellSize = layoutPreview(playContainer, previewImage);

        playContainer.addView(previewImage);
        if (null != oldIconView) {
            playContainer.addView(oldIconView);
        }
    }

    public void setWindow(PreviewPresenter windowConfig) {
        this.windowConfig = windowConfig;
    }

    // 当播放窗口为1,4,9,16时处理
    public int layoutPreview(RelativeLayout parentView, ImageView main) {
        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Cells per row: 4 windows give 2 and 9 give 3; other counts are truncated, so 6 gives 2.
        int num = (int) Math.sqrt(windowConfig.getWindowCount());
        // Expects the container's parent to be a RelativeLayout that holds the titlebars view.
        RelativeLayout controllerParentView = (RelativeLayout) parentView
                .getParent();
        ViewGroup controllerView = (ViewGroup) controllerParentView
                .findViewById(R.id.titlebars);
        RelativeLayout.LayoutParams controllerParam = (RelativeLayout.LayoutParams) controllerView
                .getLayoutParams();

        int controllertHeight = DensityUtils.dip2px(
                getContext(), paddingDp);
        int height;
        // For example, a screen width of 1080 with num 2 gives 540 - 4 = 536.
        controllerParam.width = (AppConfig.screenWidth / num) - gapPx;
        controllerView.setLayoutParams(controllerParam);

        RelativeLayout.LayoutParams mainContainerParam = (RelativeLayout.LayoutParams) parentView
                .getLayoutParams();
        mainParam.width = (AppConfig.screenWidth / num) - gapPx;
        // Portrait example: a height of 540 with a 60 px title bar (20 dp at density 3) gives 540
        // - 4 - 60 = 476, so length = min(536, 476) = 476.
        if (DeviceUtils.isPortrait(getContext())) {
            height = (AppConfig.screenWidth / num);
            mainParam.height = height - gapPx - controllertHeight;
        } else {
            height = (AppConfig.screenHeight / num);
            mainParam.height = height - gapPx - controllertHeight;
        }
        // Only the container's height is changed; its width keeps its current value.
        mainContainerParam.height = mainParam.height;
        parentView.setLayoutParams(mainContainerParam);
        int length = Math.min(mainParam.width, mainParam.height);
        main.setScaleType(ImageView.ScaleType.FIT_XY);
        main.setBackgroundColor(getContext().getResources().getColor(
                R.color.black));
        main.setId(R.id.preview_image_id);
        main.setLayoutParams(mainParam);
        return length;
    }

    public void layoutAddButton(ImageView addButton, int windowSize) {
        RelativeLayout.LayoutParams addButtonParam = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button is a third of the cell: 476 gives 158. With a single window it is halved
        // again, so 900 gives 300 and then 150.
        addButtonParam.width = windowSize / 3;
        addButtonParam.height = windowSize / 3;
        if (windowConfig.getWindowCount() == 1) {
            addButtonParam.width = addButtonParam.width / 2;
            addButtonParam.height = addButtonParam.height / 2;
        }
        addButtonParam.addRule(13);
        addButton.setImageResource(R.drawable.selector_btn_addcam2);
        addButton.setId(R.id.adddeviceid);
        addButton.setLayoutParams(addButtonParam);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
