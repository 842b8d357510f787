/*
 * Provides play cells to a paged drag-and-drop grid of video windows, laid out as a square whose
 * side is the square root of the window count. Each cell is bound to the container and PlayerCore
 * the Player holds at that cell's layout position. The cell's inner layout is then recorded as an
 * Item in a per-page list, and the grid's swap, move and delete callbacks rearrange those lists.
 * The layout listener receives onStarted with the window count at construction and in
 * setWindowAndImageView, and onCompleted when the grid reports that loading is complete.
 */
package com.dorbenix.eye.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.Item;
import com.dorbenix.eye.entity.ItemPosition;
import com.dorbenix.eye.entity.Page;
import com.dorbenix.eye.entity.PlayWindow;
import com.dorbenix.eye.entity.Player;
import com.dorbenix.eye.listener.onLayoutListener;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGridAdapter;
import com.dorbenix.eye.widget.playwindow.PlayCell;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PlayAdapter implements PagedDragDropGridAdapter {
	private List<Page> mPageList = new ArrayList<Page>();
	/**
	 * Starting at -1 makes the first view call begin a new Page.
	 */
	private int mPageNo = -1;
	private int rowAndColumnCount = -1;
	private PlayWindow mPlayWindow;
	private LayoutInflater mInflater;
	private Player mPlayer;

	private Page mPage = null;
	private onLayoutListener mListener;
	private SoftReference<Context> context;
	private boolean isPlay = false;
	private ItemPosition mItemPos = null;
	private int pageSize;

	public PlayAdapter(Context context, PlayWindow playWindow,
			PagedDragDropGrid playWindowView,
			ConcurrentHashMap<Integer, Device> devicesAndGroupList,
			Player player, onLayoutListener listener, boolean isPlay,
			int lastPageSize) {
		this.context = new SoftReference<Context>(context);
		this.mPlayWindow = playWindow;
		// The root is truncated: 4 windows give 2 per side and 9 give 3, while 6 would give 2.
		this.rowAndColumnCount = (int) Math.sqrt(playWindow.getWindowNum());
		this.mPlayer = player;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mListener = listener;
		this.isPlay = isPlay;

		// The page count comes from the highest window position in the map. With keys {0, 5} and 4
		// windows: max 5, deviceNum 6, 6 % 4 ≠ 0, so 6/4 + 1 = 2 pages. An empty map gives
		// deviceNum 1 and one page. Keys 0 to 3 give exactly 4/4 = 1 page. Negative keys never
		// raise the maximum.
		int maxPosition = 0;
		for (int windowPos : devicesAndGroupList.keySet()) {
			if (windowPos > maxPosition) {
				maxPosition = windowPos;
			}
		}
		maxPosition = maxPosition + 1;
		int deviceNum = maxPosition;
		int row = playWindow.getWindowNum();
		// A positive lastPageSize keeps the earlier page count instead of recomputing it.
		if(lastPageSize>0){
			this.pageSize = lastPageSize;
		}else{
			this.pageSize = (deviceNum == 0 || deviceNum % row != 0) ? (deviceNum
					/ row + 1) : (deviceNum / row);
		}
		LogUtils.i("PlayAdapter pageSize = " + pageSize + ";lastPageSize="+lastPageSize);
		listenerStart();
	}

	@Override
	public int pageCount() {
		return pageSize;
	}

	/**
	 * Returns an empty list for a page not built yet, so getItem on such a page throws
	 * IndexOutOfBoundsException.
	 */
	private List<Item> itemsInPage(int p) {
		return mPageList.size() > p ? mPageList.get(p).getItems()
				: Collections.<Item> emptyList();
	}

	public void listenerStart() {
		if (mListener != null) {
			mListener.onStarted(mPlayWindow.getWindowNum());
		} else {
			LogUtils.e("Listener is null");
		}
	}

	public void listenerCompleted() {
		if (mListener != null) {
			mListener.onCompleted(isPlay);
		} else {
			LogUtils.e("Listener is null");
		}
	}

	public void setWindowAndImageView(PlayWindow playWindow, Player player) {
		this.mPlayWindow = playWindow;
		this.mPlayer = player;
		listenerStart();
	}

	@Override
	public PlayCell view(int page, int vpos, int layoutpos, PlayCell convertView) {
		PlayCell cell = convertView;
		if (cell == null) {
			cell = (PlayCell) mInflater.inflate(R.layout.item_play, null);
		}
		RelativeLayout rl = (RelativeLayout) cell.findViewById(R.id.rl);
		// One ItemPosition object is reused and re-initialised on each call, so every cell handed
		// it sees the values from the latest call.
		if (mItemPos == null) {
			mItemPos = new ItemPosition(page, vpos, layoutpos);
		} else {
			mItemPos.Init(page, vpos, layoutpos);
		}
		cell.setOnLayoutListener(mListener);
		cell.setWindow(mPlayWindow);
		cell.setPosition(mItemPos);
		// The Player's arrays must hold an entry at layoutpos, since both lookups are cast and
		// used directly.
		cell.setPlayContainer(
				(RelativeLayout) mPlayer.getRLArray().get(layoutpos), rl);
		cell.setPlayerCore((PlayerCore) mPlayer.getPlayer().get(layoutpos));

		// A new Page starts only when the page index changes, so consecutive calls for one page
		// collect their items together. Pages are stored by page index; returning to an earlier
		// page replaces that page.
		if (mPageNo != page) {
			mPage = new Page();
			mPageNo = page;
			while (mPageList.size() <= page) {
				mPageList.add(new Page());
			}
			mPageList.set(page, mPage);
		}
		mPage.addItem(new Item(rl, null));
		// Stores this cell's own layout at layoutpos, replacing the container that was just passed
		// to setPlayContainer.
		mPlayer.getRLArray().put(layoutpos, rl);
		// Cells at layout position 16 and above are still built and recorded, but hidden.
		if (layoutpos >= 16) {
			cell.setVisibility(View.GONE);
		}
		return cell;
	}

	@TargetApi(16)
	private void setViewBackground(RelativeLayout mLayout) {
		if (Build.VERSION.SDK_INT >= 16) {
			mLayout.setBackground(context.get().getResources()
					.getDrawable(R.drawable.list_selector_holo_light));
		}
	}

	private Item getItem(int page, int position) {
		List<Item> items = itemsInPage(page);
		return items.get(position);
	}

	@Override
	public int rowCount() {
		return rowAndColumnCount;
	}

	@Override
	public int columnCount() {
		return rowAndColumnCount;
	}

	@Override
	public int itemCountInPage(int page) {
		// Every page reports the full window count, including a partly filled last page.
		return mPlayWindow.getWindowNum();
	}

	private Page getPage(int pageIndex) {
		// Throws for a page index that view has not yet reached.
		return mPageList.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void printLayout() {

	}

	@Override
	public void moveItemToPreviousPage(int oldPageIndex, int itemIndex) {
		// Moves only when a previous page exists. The item is appended at the end of that page.
		int newPageIndex = oldPageIndex - 1;
		if (newPageIndex >= 0) {
			Page oldPage = getPage(oldPageIndex);
			Page newPage = getPage(newPageIndex);
			Item item = oldPage.removeItem(itemIndex);
			newPage.addItem(item);
		}
	}

	@Override
	public void moveItemToNextPage(int oldPageIndex, int itemIndex) {
		int newPageIndex = oldPageIndex + 1;
		// The bound is pageCount, not the number of pages built so far, so the next page must
		// already exist in mPageList.
		if (newPageIndex < pageCount()) {
			Page oldPage = getPage(oldPageIndex);
			Page newPage = getPage(newPageIndex);
			Item item = oldPage.removeItem(itemIndex);
			newPage.addItem(item);
		}
	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		LogUtils.i("deleteItem page=" + pageIndex + ";itemIndex=" + itemIndex);
		getPage(pageIndex).deleteItem(itemIndex);
	}

	@Override
	public int deleteDropZoneLocation() {
		return 1;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public void onViewLoadCompleted() {
		// Passes the isPlay flag fixed at construction.
		listenerCompleted();
	}
}
