/*
 * Backs a sticky-header grid of media thumbnails and tracks a multi-selection keyed by file path.
 * getView binds each cell from the FileItem at its position. In ListMode.Edit it shows a selection
 * icon and installs a click toggle; in other modes it hides the icon and clears the filter.
 * getHeaderId groups cells by each item's section, and getHeaderView labels a group with an item's
 * time. Clicks, selectItem and selectAll change selectedPaths and report the new count and list to
 * the optional ItemSelectorListener2.
 */
package com.taltalia.eye.file.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ImageLoaderUtils;
import com.taltalia.eye.callback.ItemSelectorListener2;
import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.widget.MyImageView;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyGridHeadersGridView;
import com.taltalia.eye.publico.widget.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends BaseAdapter implements StickyHeaderAdapter, AbsListView.OnScrollListener {
	private Context context;
	private Point selectedStartPoint = new Point(0, 0);
	private ItemSelectorListener2 itemSelectorListener;
	private List<FileItem> items;
	private LayoutInflater inflater;
	/**
	 * Keyed by path rather than position, so getView still marks the right files as selected after
	 * setItems swaps in a list in a different order.
	 */
	private List<String> selectedPaths = new ArrayList<>(); // 选中的路径
	private ListMode viewMode;

	public MediaGridAdapter(Context context, List<FileItem> items, StickyGridHeadersGridView gridView, ListMode mode) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.viewMode = mode;
		// setOnScrollListener replaces any scroll listener that was set on the grid before this
		// adapter was created.
		gridView.setOnScrollListener(this);
	}

	public void selectItem(int position) {
		String path = getItem(position).getPath();
		// Unlike the click toggle and selectAll, this has no contains check, so selecting an
		// already selected position adds its path again and the reported count grows by one.
		selectedPaths.add(path);
		// Redraws so the newly selected cell picks up its icon and filter on the next bind.
		notifyDataSetChanged();
		if (itemSelectorListener != null) {
			itemSelectorListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		View view;
		// Standard holder recycling: the lookups run once per inflated cell, and reused cells get
		// their holder from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			view = inflater.inflate(R.layout.file_grid_item, parent, false);
			holder.image = (MyImageView) view.findViewById(R.id.grid_item);
			holder.selectIcon = (ImageView) view.findViewById(R.id.iv_item_select);
			holder.videoBg = (ImageView) view.findViewById(R.id.iv_video_bg);
			view.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
			view = convertView;
		}
		final FileItem item = items.get(position);
		if (viewMode == ListMode.Edit) {
			final String path = item.getPath();
			holder.selectIcon.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so a recycled cell always toggles the path
			// of the item it shows now. It updates only this cell's icon and filter instead of
			// redrawing the whole grid.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedPaths.contains(path)) {
						selectedPaths.remove(path);
						holder.selectIcon.setImageResource(R.drawable.picture_unselected);
						holder.image.clearColorFilter();
					} else {
						selectedPaths.add(path);
						holder.selectIcon.setImageResource(R.drawable.pictures_selected);
						applyGrayFilter(holder.image);
					}
					if (itemSelectorListener != null) {
						itemSelectorListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
					}
				}
			});
			// Selection state is reapplied on each bind because a recycled cell may still carry
			// the icon and filter of another item.
			if (selectedPaths.contains(path)) {
				holder.selectIcon.setImageResource(R.drawable.pictures_selected);
				applyGrayFilter(holder.image);
			} else {
				holder.selectIcon.setImageResource(R.drawable.picture_unselected);
				holder.image.clearColorFilter();
			}
		} else {
			holder.selectIcon.setVisibility(View.GONE);
			holder.image.clearColorFilter();
			// Making the image unclickable stops a listener left over from an earlier Edit-mode
			// bind from toggling selection.
			holder.image.setClickable(false);
		}
		String path = item.getPath();
		ImageLoaderUtils.load(context, path, holder.image);
		// The videoBg overlay is visible only for items of type 1.
		holder.videoBg.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
		return view;
	}

	public void setOnItemSelectorListener(ItemSelectorListener2 listener) {
		this.itemSelectorListener = listener;
	}

	public void setItems(List<FileItem> items) {
		this.items = items;
	}

	/**
	 * This only empties the list. It does not redraw or notify the listener, so callers refresh
	 * the grid themselves if it is on screen.
	 */
	public void clearSelection() {
		selectedPaths.clear();
	}

	public void setViewMode(ListMode mode) {
		this.viewMode = mode;
		notifyDataSetChanged();
	}

	//设置灰色滤镜效果
	public void applyGrayFilter(ImageView iv){
		// Selected thumbnails get this color filter, and clearColorFilter removes it when they are
		// deselected.
		ColorMatrix colorMatrix = CommonUtil.createColorMatrix(-.5F);
		iv.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}

	public List<String> getSelectedPaths() {
		// Returns the live list, not a copy, so changes a caller makes to it change the adapter's
		// selection.
		selectedPaths = (selectedPaths == null) ? new ArrayList<String>() : selectedPaths;
		return selectedPaths;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		View view;
		if (convertView == null) {
			holder = new HeaderHolder();
			view = inflater.inflate(R.layout.file_grid_item_header, parent, false);
			holder.title = (TextView) view.findViewById(R.id.header);
			view.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
			view = convertView;
		}
		holder.title.setText(items.get(position).getTime());
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// The item's section value serves as the header id that the grid uses to group items under
		// one header.
		return items.get(position).getSection();
	}

	public void selectAll(boolean isSelected) {
		// With false, every item path not already selected is added; with true, every item path is
		// removed. For example, with items A and B and only A selected, selectAll(false) gives [A,
		// B] and selectAll(true) gives []. Selected paths that are not in items are left alone
		// either way.
		for (FileItem i : items) {
			String path = i.getPath();
			if (!isSelected) {
				if (!selectedPaths.contains(path)) {
					selectedPaths.add(path);
				}
				continue;
			}
			if (selectedPaths.contains(path)) {
				selectedPaths.remove(path);
			}
		}
		notifyDataSetChanged();
		if (itemSelectorListener != null) {
			itemSelectorListener.onSelectionChanged(selectedPaths.size(), selectedPaths);
		}

	}

	public static class ItemHolder {
		public ImageView selectIcon;
		public MyImageView image;
		public ImageView videoBg;
	}

	public static class HeaderHolder {
		public TextView title;
	}

}
