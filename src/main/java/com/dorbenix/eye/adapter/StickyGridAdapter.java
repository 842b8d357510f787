/*
 * Feeds a sticky-header grid of media thumbnails: items are grouped under a time header by section
 * id, and in Edit mode each cell toggles its path in a selection list. getView only binds a
 * placeholder and tags each image view with its path. Real bitmaps come later from loadImages,
 * which runs when scrolling goes idle, or on the first onScroll after isFirstEnter is raised.
 * setMode, handleClick, selectAll and grid layout changes raise that flag. loadImage finds its
 * target by the path tag, so a recycled cell now showing another path is left alone, and every
 * selection change is reported to the listener with the count and the list.
 */
package com.dorbenix.eye.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.dorbenix.eye.entity.GridItem;
import com.dorbenix.eye.entity.Mode;
import com.dorbenix.eye.image.MyImageView;
import com.dorbenix.eye.image.NativeImageLoader;
import com.dorbenix.eye.listener.OnItemSelectorListener;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.dorbenix.eye.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dorbenix.eye.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, AbsListView.OnScrollListener {
	private Context context;
	private List<GridItem> list;
	private LayoutInflater mInflater;
	private StickyGridHeadersGridView mGridView;
	private Mode mode;
	private OnItemSelectorListener listener;

	/**
	 * Registers this adapter as the grid's scroll listener and layout-change listener;
	 * removeLayoutListener undoes only the second.
	 */
	public StickyGridAdapter(Context context, List<GridItem> list, StickyGridHeadersGridView mGridView, Mode mode) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.mGridView = mGridView;
		this.mode = mode;
		mGridView.setOnScrollListener(this);
		mGridView.addOnLayoutChangeListener(layoutChangeListener);
	}

	/**
	 * Only swaps the reference; it neither notifies the grid nor raises isFirstEnter.
	 */
	public void setList(List<GridItem> list) {
		this.list = list;
	}

	/**
	 * Raising isFirstEnter before the refresh makes the next onScroll reload the visible
	 * thumbnails in the new mode.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		isFirstEnter = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GridItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by every cell: whichever image view measured last sets it, and loadImages passes it
	 * to the loader as the target size; it stays 0,0 until a first measure.
	 */
	private Point mPoint = new Point(0,0);//用来封装ImageView的宽和高的对象
	/** 选择的图片的集合 */
	private List<String> mSelectedImage = new ArrayList<String>();
	/**
	 * When true, the next onScroll with visible items loads thumbnails and then clears it.
	 */
	public boolean isFirstEnter = true;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.file_grid_item, parent, false);
			mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
			mViewHolder.mSelectIv = (ImageView) convertView.findViewById(R.id.iv_item_select);
			mViewHolder.mIcon = (ImageView) convertView.findViewById(R.id.iv_video_bg);
			convertView.setTag(mViewHolder);
			
			// Attached once per inflated view, so recycled views keep feeding the shared size
			// point.
			mViewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(mode == Mode.Edit){
			//获得当前对应的path
			GridItem item = list.get(position);
			final String path = item.getPath();
			
			//显示选择图标
			mViewHolder.mSelectIv.setVisibility(View.VISIBLE);
			// The click listener is replaced on every bind, capturing this position's path and
			// holder so a recycled cell toggles its current item.
			final ViewHolder holder = mViewHolder;
			
			//设置ImageView的点击事件
			mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//如果当前图片已经存在选中的集合成，将它从集合中移除，客户端更新UI，反之亦然
					if(mSelectedImage.contains(path)){
						mSelectedImage.remove(path);
						holder.mSelectIv.setImageResource(R.drawable.picture_unselected);
						holder.mImageView.clearColorFilter();
					}else{
						//否则将路径添加到选中的集合中，在客户端更新UI，让选择按钮高亮显示，并给图片加上颜色滤镜
						mSelectedImage.add(path);
						holder.mSelectIv.setImageResource(R.drawable.pictures_selected);
						setColorFilter(holder.mImageView);
					}
					if(listener != null){
						listener.onItemSelected(mSelectedImage.size(), mSelectedImage);
					}
				}
			});
			// Restores the selected look for this path, because a recycled view may still show the
			// previous item's state.
			if(mSelectedImage.contains(path)){
				mViewHolder.mSelectIv.setImageResource(R.drawable.pictures_selected);
				setColorFilter(mViewHolder.mImageView);
			}else{
				mViewHolder.mSelectIv.setImageResource(R.drawable.picture_unselected);
				mViewHolder.mImageView.clearColorFilter();
			}
		}else{
			mViewHolder.mSelectIv.setVisibility(View.GONE);
			mViewHolder.mImageView.clearColorFilter();
			// Turns off clicks that a listener left from Edit mode would otherwise still receive.
			mViewHolder.mImageView.setClickable(false);
		}
		
		//记录当前GridView中每个ImageView对应的地址
		String path = getItem(position).getPath();
		// This tag is what loadImage searches for, tying an async bitmap to the view still showing
		// that path.
		mViewHolder.mImageView.setTag(path);
		// Always shows the placeholder on bind; the real bitmap only arrives through loadImages.
		mViewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		mViewHolder.mIcon.setVisibility(View.GONE);
		
		LogUtils.i("getview");
		
		return convertView;
	}
	
	/**
	 * Raises isFirstEnter so that the redraw is followed by a thumbnail reload on the next
	 * onScroll, then adds the path and reports the new count.
	 */
	public void handleClick(int position){
		isFirstEnter = true;
		GridItem item = getItem(position);
		final String path = item.getPath();
		mSelectedImage.add(path);
		notifyDataSetChanged();
		if(listener != null){
			listener.onItemSelected(mSelectedImage.size(), mSelectedImage);
		}
	}
	
	public void setColorFilter(ImageView imageView){
		// Applies the matrix built with scale -0.5 as a filter on selected images; deselecting and
		// non-Edit binds clear it again.
		ColorMatrix cm = Utils.setContrastScaleOnly(-0.5f);
		imageView.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.file_grid_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		mHeaderHolder.mTextView.setText(list.get(position).getTime());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky grid groups consecutive items with equal section ids under one header, whose
		// text comes from getTime at that position.
		return list.get(position).getSection();
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public ImageView mSelectIv;
		public ImageView mIcon;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}
	
	public void clear(){
		mSelectedImage.clear();
	}
	
	public void removeLayoutListener(){
		mGridView.removeOnLayoutChangeListener(layoutChangeListener);
	}
	
	public void setOnItemSelectorListener(OnItemSelectorListener listener){
		this.listener = listener;
	}
	
	/** 全选和取消全选 */
	public void selectAll(boolean isAllSelected) {
		isFirstEnter = true;
		for (GridItem item: list) {
			String path = item.getPath();
			if(!isAllSelected){
				if(!mSelectedImage.contains(path)){
					mSelectedImage.add(path);
				}
			}else{
				if(mSelectedImage.contains(path)){
					mSelectedImage.remove(path);
				}
			}
		}
		notifyDataSetChanged();
		if(listener != null){
			listener.onItemSelected(mSelectedImage.size(), mSelectedImage);
		}
	}
	
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener(){
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Any moved edge raises isFirstEnter, so thumbnails are reloaded for the new geometry
			// on the next onScroll.
			if(oldBottom != bottom || left != oldLeft || right != oldRight || top != oldTop){
				LogUtils.i("onLayoutChange");
				isFirstEnter = true;
			}
		}
	};

	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LogUtils.i("onScrollStateChanged isFirstEnter="+isFirstEnter);
		// On idle it loads the range that onScroll stored last; any other state calls
		// cancelAllTasks.
		if(scrollState == SCROLL_STATE_IDLE){
			loadImages(view, mFirstVisibleItem, mVisibleItemCount);
		}else{
			cancelAllTasks();
		}
	}
	
	private void cancelAllTasks(){
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		LogUtils.i("onScroll isFirstEnter="+isFirstEnter);
		// Loads once for each raise of the flag, and only after the grid reports visible children.
		if(isFirstEnter && visibleItemCount > 0){
			loadImages(view, firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}
	
	/**
	 * Visible positions count headers as well, so positionMap translates each one to an adapter
	 * position; a null entry, for a header or filler, is skipped. Reaching list.size() ends the
	 * pass. Child index i is taken to match visible position firstVisibleItem+i.
	 */
	public void loadImages(AbsListView parentView, int firstVisibleItem, int visibleItemCount){
		StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) parentView;
		StickyGridHeadersBaseAdapterWrapper mAdapterWrapper = (StickyGridHeadersBaseAdapterWrapper) gridView.getAdapterWrapper();

		for(int i=0; i<visibleItemCount+0; i++){
			Integer gridPosition = mAdapterWrapper.positionMap.get(firstVisibleItem+i);
			if(gridPosition != null){
				if(gridPosition == list.size()){
					return;
				}
				String path = getItem(gridPosition).getPath();
				int type = getItem(gridPosition).getType();
				View childView = (View) gridView.getChildAt(i);
				if(parentView != null && childView != null){
					final ImageView mIcon = (ImageView) childView.findViewById(R.id.iv_video_bg);
					if(mIcon != null){
						// The loader may return a bitmap at once and may also deliver one later
						// through the callback; both paths go through loadImage.
						Bitmap mBitmap = NativeImageLoader.getInstance(context.getApplicationContext()).loadNativeImage(type, path, mPoint, new NativeImageLoader.NativeImageCallBack() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								loadImage(bitmap, path, mIcon);
							}
						});
						loadImage(mBitmap, path, mIcon);
					}
				}
			}
		}
	}
	
	public void loadImage(Bitmap bitmap, String path, ImageView... mIcon){
		// A null bitmap, or no view still tagged with this path, leaves everything unchanged; for
		// example, a late callback for a recycled cell does nothing.
		ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
		if(bitmap!= null && mImageView != null){
			Utils.setImageBitmap(mImageView, bitmap, false);
			// Only the first icon is used: it is shown for video paths and hidden otherwise.
			if(mIcon != null && mIcon.length!=0){
				if(Utils.isVideoFileUri(path)){
					mIcon[0].setVisibility(View.VISIBLE);
				}else{
					mIcon[0].setVisibility(View.GONE);
				}
			}
		}
	}
}
