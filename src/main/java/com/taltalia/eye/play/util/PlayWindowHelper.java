/*
 * Static helpers that work on a PlayWindow and its PagedDragDropGrid. They check readiness and
 * single mode, locate a cell's inner layout (id rl), add or remove record icons and fit preview
 * images in it, convert cell indexes between page-local and global, and compute cell size. After
 * changing a cell's views, the helpers that add or remove an icon view, and fitPreviewImage, put
 * the layout back into the window's cell-view map under the same index.
 */
package com.taltalia.eye.play.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.device.choice.TileLayoutMode;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

public class PlayWindowHelper {
    /**
     * False for a null window; otherwise the window's own isReady result.
     */
    public static boolean isGridReady(PlayWindow playWindow){
        boolean isGridInit = false;
        if (playWindow == null) {
            isGridInit = false;
        } else if (playWindow.isReady()) {
            isGridInit = true;
        }
        return isGridInit;
    }

    public static boolean isSingleMode(PlayWindow playWindow){
        boolean isSingle = false;
        // Only window mode 1 counts as single; a null window is false.
        if (playWindow != null && playWindow.getWindowMode() == 1) {
            isSingle = true;
        }
        return isSingle;
    }

    public static RelativeLayout getCellLayout(int cellIndex, PlayWindow playWindow){
        // A negative index, null window or grid, or a page view that is not a ViewGroup (null
        // included, as instanceof fails) returns null before any lookup.
        if (cellIndex < 0 || playWindow == null || playWindow.getGrid() == null || !(playWindow.getGrid().getPageView(cellIndex) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup streamLayout = (ViewGroup) playWindow.getGrid().getPageView(cellIndex);
        if (streamLayout == null) {
            return null;
        }
        // The descendant with id rl, or null if the page has none.
        return streamLayout.findViewById(R.id.rl);
    }

    public static ImageView getPreviewImage(int cellIndex, PlayWindow playWindow){
        RelativeLayout cellLayout = getCellLayout(cellIndex, playWindow);
        if (cellLayout == null) return null;
        return cellLayout.findViewById(R.id.preview_image_id);
    }

    public static void removeDevRecordIcon(int cellIndex, PlayWindow playWindow){
        RelativeLayout layout = getCellLayout(cellIndex, playWindow);
        if (layout == null) {
            return;
        }
        // The icon is hidden and then detached, so a later addDevRecordIcon creates a fresh one.
        ImageView recordIcon = layout.findViewById(R.id.iv_dev_record);
        if (recordIcon != null) {
            recordIcon.setVisibility(View.GONE);
            layout.removeView(recordIcon);
            playWindow.getCellViews().put(cellIndex, layout);
        }
    }

    public static void removeRecordIcon(int cellIndex, PlayWindow playWindow){
        RelativeLayout layout = getCellLayout(cellIndex, playWindow);
        if (layout == null) {
            return;
        }
        ImageView recordIcon = layout.findViewById(R.id.record_icon);
        if (recordIcon != null) {
            recordIcon.setVisibility(View.GONE);
            layout.removeView(recordIcon);
            playWindow.getCellViews().put(cellIndex, layout);
        }
    }

    public static ImageView fitPreviewImage(int cellIndex, PlayWindow playWindow) {
        ImageView bg = getPreviewImage(cellIndex, playWindow);
        if (bg == null) {
            return null;
        }
        // Replaces any earlier params so the image fills the cell in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bg.setLayoutParams(params);
        // Equal-proportion mode keeps the image's aspect ratio; any other mode stretches it to the
        // cell's full width and height.
        if (playWindow.getLayoutMode() == TileLayoutMode.EQUAL_PROPORTION_MODE) {
            bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            bg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        playWindow.getCellViews().put(cellIndex, getCellLayout(cellIndex, playWindow));
        return bg;
    }

    public static int toGlobalIndex(int i, PlayWindow playWindow) {
        if (playWindow == null) return -1;
        // Example: 4 cells per page, page 2, local cell 1 gives 4*2+1 = 9; toLocalIndex reverses
        // it, 9-2*4 = 1.
        return playWindow.getCellCount() * playWindow.getCurrentPage() + i;
    }

    public static int toLocalIndex(int i, PlayWindow playWindow) {
        if (playWindow == null) return -1;
        return i - playWindow.getCurrentPage() * playWindow.getCellCount();
    }

    /** 计算每个窗口尺寸 */
    public static int calcCellSize(Context context, PlayWindow playWindow) {
        if (playWindow == null) return -1;
        int itemSize;
        // Cells per row; 4 cells give 2.
        int oneScreenItem = (int) Math.sqrt(playWindow.getCellCount());

        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.play_paged_grid_edge_margin);
        int itemPadding = context.getResources().getDimensionPixelSize(R.dimen.play_play_cell_windows_padding);
        int statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.play_play_cell_state_bar_height);

        int itemWidth;
        int itemHeight;
        // Landscape example: width 2000, margin 20, 2 per row, padding 10, state bar 30 gives
        // width 1960/2-10 = 970 and height 970-30 = 940.
        if (ScreenUtil.isLandscape(context)) {
            screenWidth = screenWidth - edgeMargin * 2;
            itemWidth = (screenWidth / oneScreenItem) - itemPadding;
            itemHeight = itemWidth - statusBarHeight;
        } else { // portrait

            // Portrait example: 1080 by 1920, 2 per row, padding 10, state bar 30 gives width 530
            // and height 960-10-30 = 920.
            itemWidth = (screenWidth / oneScreenItem) - itemPadding;
            itemHeight = (screenHeight / oneScreenItem) - itemPadding - statusBarHeight;

        }
        // The window keeps the width even when the height turns out smaller.
        playWindow.setCellWidth(itemWidth);

        // The smaller side is returned, so in the portrait example the cell size is 530.
        itemSize = Math.min(itemWidth, itemHeight);
        return itemSize;
    }

    public static void cacheCellLayouts(PlayWindow playWindow) {
        // Nothing is cached while the window is full screen.
        if (playWindow == null || playWindow.getGrid() == null || playWindow.isFullScreen()) {
            return;
        }

        PagedDragDropGrid grid = playWindow.getGrid();
        // Only page views 0 to 3 are scanned; each one's first child must be a RelativeLayout, or
        // the cast throws ClassCastException.
        for (int i = 0; i < 4; i++) {
            if (!(grid.getPageView(i) instanceof ViewGroup)) { continue; }
            RelativeLayout rl = (RelativeLayout) (((ViewGroup) grid.getPageView(i)).getChildAt(0));
            // Cached only when the layout's first child is an ImageView.
            if (rl != null && rl.getChildAt(0) instanceof ImageView) {
                playWindow.getCellViews().put(i, rl);
            }
        }
    }

    public static void addRecordIcon(Context context, int cellIndex, PlayWindow playWindow) {
        RelativeLayout layout = getCellLayout(cellIndex, playWindow);
        if (layout == null) {
            return;
        }
        ImageView recordIcon = layout.findViewById(R.id.record_icon);
        // Created only when missing, so repeated calls never stack icons; the id lets
        // removeRecordIcon find it later.
        if (recordIcon == null) {
            recordIcon = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ByteUtils.dpToPx(context, 4F);
            params.setMarginStart(ByteUtils.dpToPx(context, 4F));
            recordIcon.setLayoutParams(params);
            recordIcon.setId(R.id.record_icon);
            recordIcon.setImageResource(R.drawable.live_icon_record);
            layout.addView(recordIcon);
            playWindow.getCellViews().put(cellIndex, layout);
        }
    }

    public static void addDevRecordIcon(Context context, int cellIndex, PlayWindow playWindow, int recordType) {
        RelativeLayout layout = getCellLayout(cellIndex, playWindow);
        if (layout == null) {
            return;
        }
        int drawRecordType = 0;
        // Types 0, 1 and 4 pick the timer, alarm and manual drawables; any other type returns
        // early and leaves an existing icon unchanged.
        switch (recordType){
            case 0:
                drawRecordType = R.drawable.icon_dev_record_timer;
                break;
            case 1:
                drawRecordType = R.drawable.icon_dev_record_alarm;
                break;
            case 4:
                drawRecordType = R.drawable.icon_dev_record_manual;
                break;
        }
        if (drawRecordType == 0)
            return;
        ImageView recordIcon = layout.findViewById(R.id.iv_dev_record);
        if (recordIcon == null) {
            recordIcon = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ByteUtils.dpToPx(context, 5F);
            params.setMarginStart(ByteUtils.dpToPx(context, 28F));
            recordIcon.setLayoutParams(params);
            recordIcon.setImageResource(drawRecordType);
            recordIcon.setId(R.id.iv_dev_record);
            layout.addView(recordIcon);
            playWindow.getCellViews().put(cellIndex, layout);
        }else {
            // Only the image changes; the layout instance already in the map is the same one, so
            // it is not stored again.
            recordIcon.setImageResource(drawRecordType);
        }
    }
}
