/*
 * Supplies ViewPager pages that each show one FileItem at full size. instantiateItem inflates a
 * page, adds it to the container and returns the page view itself as its key. That is why
 * isViewFromObject compares by identity and destroyItem removes the object as a View. Type 0 items
 * become zoomable photos; every other type gets a sign that opens PlayLocalVideoActivity for the
 * file.
 */
package com.taltalia.eye.file.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ImageLoaderUtils;
import com.taltalia.eye.media.bean.FileItem;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.publico.widget.photoview.PhotoZoomHelper;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
	private Context context;
	private List<FileItem> items;

	public PhotoPagerAdapter(Context context, List<FileItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Inflated without a parent; the page is attached by addView at the end of this method.
		View itemView = LayoutInflater.from(context).inflate(R.layout.file_pager_item_photo, null);
		ImageView photoView = (ImageView) itemView.findViewById(R.id.iv_file_photo);
		ImageView videoSign = (ImageView) itemView.findViewById(R.id.iv_file_video_sign);
		final FileItem fileItem = items.get(position);
		// Only type 0 counts as a photo, and any other type is handled as a video.
		final boolean isPhoto = (fileItem.getType() == 0);

		videoSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PlayLocalVideoActivity.class);
				intent.putExtra("filePath", fileItem.getPath());
				// The height is read when the sign is tapped, so it is the laid-out height of the
				// image currently shown.
				intent.putExtra("imageHeight", photoView.getHeight());
				// The title is passed only when the pager is hosted by PhotoPagerActivity.
				if (context instanceof PhotoPagerActivity) {
					intent.putExtra("title", ((PhotoPagerActivity)context).getCurrentTitle());
				}
				context.startActivity(intent);
			}
		});

		ImageLoaderUtils.load(context, fileItem.getPath(), photoView, new ImageLoaderUtils.LoadCallback() {
			@Override
			public boolean onResourceReady(Drawable drawable) {
				photoView.setImageDrawable(drawable);
				// Sign visibility and zoom are set only once the image has loaded, and zooming is
				// turned on for photos only.
				videoSign.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
				PhotoZoomHelper helper = new PhotoZoomHelper(photoView);
				helper.setZoomable(isPhoto);
				helper.setScaleType(ImageView.ScaleType.FIT_CENTER);
				return true;
			}
		});

		container.addView(itemView);
		return itemView;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
