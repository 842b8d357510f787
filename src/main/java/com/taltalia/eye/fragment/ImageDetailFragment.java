/*
 * Shows one image or video item full screen inside a pager. The item travels as a serializable
 * argument, and its bitmap comes through a shared loader into a zoomable image view. Items of type
 * 1 get a clickable overlay that opens a video player and have zoom turned off, while type 0 hides
 * the overlay. The type and path both come from the argument read in onCreate, so that must run
 * before onCreateView and onActivityCreated.
 */
package com.taltalia.eye.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.taltalia.eye.activity.ImagePagerActivity;
import com.taltalia.eye.activity.PlayVideoActivity;
import com.taltalia.eye.bean.ImageItem;
import com.taltalia.eye.image.ImageLoader;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.widget.photoview.ImageZoomHelper;

public class ImageDetailFragment extends Fragment implements View.OnClickListener {
	private ImageView imageView;
	private ImageView videoBgView;
	View rootView;
	/**
	 * Copied from the item in onCreate. showBitmap treats 1 as video and 0 as a still image; any
	 * other value leaves the overlay as the layout defines it.
	 */
	private int type;
	private ImageItem item;
	private ImageZoomHelper photoViewAttacher;

	/**
	 * Stores the item under the key "item", the same key onCreate reads back, so the framework can
	 * rebuild the fragment from its arguments.
	 */
	public static ImageDetailFragment newInstance(ImageItem item) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putSerializable("item", item);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		item = getArguments() != null ? (ImageItem) getArguments().getSerializable("item") : null;
		type = item.getType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
		videoBgView = (ImageView)rootView.findViewById(R.id.iv_video_bg);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		videoBgView.setOnClickListener(this);
		// A first zoom helper makes the view usable before any bitmap arrives; showBitmap replaces
		// it.
		photoViewAttacher = new ImageZoomHelper(imageView);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loader may return a bitmap directly or deliver one later through the callback, and
		// both paths end in showBitmap. The callback ignores null bitmaps.
		Bitmap temp = ImageLoader.getInstance(getActivity().getApplicationContext()).loadBitmap(item.getType(), item.getPath(), null, new ImageLoader.LoadCallback() {

			@Override
			public void onLoaded(Bitmap bitmap, String path) {
				if (bitmap != null) {
					if (imageView != null) {
						showBitmap(bitmap,imageView);
					}
				}

			}
		});

		if (temp != null) {
			showBitmap(temp,imageView);
		}
	}
	
	/**
	 * Sets the bitmap, then adjusts the overlay and zoom by type. The zoom helper is rebuilt on
	 * the imageView field rather than on the parameter, after the bitmap is in place, and for type
	 * 1 zoom is disabled on that new helper.
	 */
	public void showBitmap(Bitmap bitmap,ImageView imageView){
		DeviceUtils.setBitmap(imageView, bitmap, false);
		if(type==1){
			videoBgView.setVisibility(View.VISIBLE);
			videoBgView.setOnClickListener(this);
		}else if(type==0){
			videoBgView.setVisibility(View.GONE);
		}
		
		photoViewAttacher = new ImageZoomHelper(this.imageView);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if(type==1){
			photoViewAttacher.disableZoom();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==videoBgView){
			Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
			intent.putExtra("path", item.getPath());
			intent.putExtra("height", imageView.getHeight());
			// The cast requires the host activity to be ImagePagerActivity. The player also
			// receives the item path and the current image view height in pixels.
			intent.putExtra("titleString", ((ImagePagerActivity)getActivity()).getIndicatorText());
			startActivity(intent);
		}
	}
}
