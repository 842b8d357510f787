/*
 * Feeds a paged drag-and-drop play grid with cell views. Each new or reused cell is wired to the
 * listener, the play window, a grid position, the window's stored cell layout and a player core.
 * The constructor derives the page count from the highest key in the manager's device map, unless
 * a positive earlier count is passed. It then reports the window's cell count to the listener.
 * createCellView records each page's holders in an ItemList that bindCellView later reorders when
 * cells are dragged, so a page must be built before it is bound.
 */
package com.taltalia.eye.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.callback.LayoutListener;
import com.taltalia.eye.device.ItemList;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.device.PlayerManager;
import com.taltalia.eye.device.PreviewHolder;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.taltalia.eye.publico.widget.playwindow.PlayGridAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PlayCellAdapter implements PlayGridAdapter {

    private List<ItemList> cellGroups = new ArrayList<>();
    /**
     * Page of the most recent createCellView call; -1 makes the first call start a fresh group.
     */
    private int lastGroupIndex = -1;
    private LayoutInflater inflater;
    private int pageSize;
    private int gridSize = -1;
    private ItemList currentGroup = null;
    private PlayerManager playerRegistry;
    private LayoutListener listener;
    private PlayWindow playWindow;
    /**
     * A single PlayPosition reused for every cell; createCellView updates it in place rather than
     * allocating one per call.
     */
    private PlayPosition cachedPosition = null;
    private boolean isPlaybackMode = false;

    public PlayCellAdapter(Context context, PlayWindow playWindow, PlayerManager playerRegistry,
                           LayoutListener listener, boolean isPlaybackMode, int lastPageSize){
        new SoftReference<>(context);
        this.playWindow = playWindow;
        // Cells per row is the square root of the cell count, truncated: 4 cells give 2, 9 give 3,
        // 6 give 2.
        this.gridSize = (int) Math.sqrt(playWindow.getCellCount());
        this.playerRegistry = playerRegistry;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.isPlaybackMode = isPlaybackMode;

        ConcurrentHashMap deviceList = playerRegistry.getDeviceMap();
        int maxDevIndex = 0;
        // Keys must be Integer device indexes, or the cast throws ClassCastException; an empty map
        // leaves the maximum at 0.
        for (Object key : deviceList.keySet()) {
            int i = (Integer) key;
            if (i > maxDevIndex) {
                maxDevIndex = i;
            }
        }

        int deviceGroupCount = maxDevIndex + 1;  // Device index start with 0
        int cellCount = playWindow.getCellCount();
        if (lastPageSize > 0) {
            pageSize = lastPageSize;
        } else {
            // Ceiling division of devices over cells. With 4 cells, keys 0..4 give 5 devices and
            // 5/4+1 = 2 pages, while keys 0..3 give 4/4 = 1 page; an empty map still counts one
            // device and yields one page.
            pageSize = deviceGroupCount != 0 && deviceGroupCount % cellCount == 0
                    ? deviceGroupCount / cellCount : deviceGroupCount / cellCount + 1;
        }
        Logger.info("PlayAdapter pageSize = " + pageSize
                + ";lastPageSize=" + lastPageSize + "devicelist.size(): " + deviceList.size());
        notifyPageSize();
    }

    private ItemList getCellGroup(int pageIndex) {
        return cellGroups.get(pageIndex);
    }

    /**
     * Stored as the cell view's tag so a recycled view reaches its inner layout without another
     * lookup.
     */
    class CellHolder {
        RelativeLayout layout;
    }

    /**
     * Reuses convertView when given; its tag holds the CellHolder set when the view was created.
     */
    @Override
    public PlayCellLayout createCellView(int pageIndex, int rowIndex, int colIndex, PlayCellLayout convertView) {
        PlayCellLayout layout = convertView;
        CellHolder holder = null;
        if (layout == null) {
            layout = (PlayCellLayout) inflater.inflate(R.layout.item_play, null);
            holder = new CellHolder();
            holder.layout = layout.findViewById(R.id.rl);
            layout.setTag(holder);
        } else {
            holder = (CellHolder) layout.getTag();
        }

        if (cachedPosition == null) {
            cachedPosition = new PlayPosition(pageIndex, rowIndex, colIndex);
        } else {
            cachedPosition.update(pageIndex, rowIndex, colIndex);
        }
        layout.setOnLayoutListener(listener);
        layout.setPlayWindow(playWindow);
        layout.setPosition(cachedPosition);
        /** 绑定播放视图 */
        layout.bindPreview((RelativeLayout) playWindow.getCellViews().get(colIndex), holder.layout);

        // Reads the static PlaybackPresenter flag, not this adapter's isPlaybackMode field. In
        // preview mode each cell gets the core at its column index in the manager's core list.
        if (!PlaybackPresenter.playbackMode) {
            // 预览模式
            layout.setPlayerCore((PlayerCore) playerRegistry.getPlayerCores().get(colIndex));
        } else {
            // In playback mode a core is set only for columns 0 to 3 whose entry in the shared
            // playing list is false; an empty list or a higher column leaves the cell's core as it
            // was.
            if (PlaybackFragment.playing.size() != 0 && colIndex < 4) {
                if (!PlaybackFragment.playing.get(colIndex)) {
                    layout.setPlayerCore((PlayerCore) playerRegistry.getPlayerCores().get(colIndex));
                }
            }
        }


        // Groups are stored by page index; returning to an earlier page replaces that page's group.
        if (lastGroupIndex != pageIndex) {
            currentGroup = new ItemList();
            lastGroupIndex = pageIndex;
            // Pads the list so set(pageIndex) is in range: building page 2 first adds empty groups
            // for pages 0, 1 and 2.
            while (cellGroups.size() <= pageIndex) {
                cellGroups.add(new ItemList());
            }
            cellGroups.set(pageIndex, currentGroup);
        }
        currentGroup.addItem(new PreviewHolder(holder.layout, null));
        // Records this cell's layout as the window's view for the column, so the next cell built
        // at that column binds its preview from it.
        playWindow.getCellViews().put(colIndex, holder.layout);

        return layout;
    }

    @Override
    public int getPageCount() {
        return pageSize;
    }

    @Override
    public int getColumnCount() {
        return gridSize;
    }

    @Override
    public int getPageSize() {
        return gridSize;
    }

    public void notifyPlaybackMode() {
        if (listener != null) {
            listener.onPlaybackMode(isPlaybackMode);
        } else {
            Logger.error("Listener is null");
        }
    }

    /** 揭示数据改变 */
    public void notifyPageSize() {
        if (listener != null) {
            // Sends the window's cell count, not the computed page count.
            listener.onPageSizeChanged(playWindow.getCellCount());
        } else {
            Logger.error("Listener is null");
        }
    }

    @Override
    public void notifyDataChanged() {
        notifyPlaybackMode();
    }

    @Override
    public int getItemCount(int groupIndex) {
        return playWindow.getCellCount();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void bindCellView(int pageIndex, int oldPosition, int newPosition) {

        // Swaps two holders in the page's recorded group; if createCellView never built that page,
        // get throws IndexOutOfBoundsException.
        ItemList cellGroup = getCellGroup(pageIndex);
        cellGroup.swapItems(oldPosition, newPosition);
    }
}
