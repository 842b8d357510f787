/*
 * Pager page that shows one GridItem at full size with pinch zoom through PhotoViewAttacher; it is
 * created through newInstance, which stores the item in the arguments. The bitmap is requested in
 * onActivityCreated and shown at once if NativeImageLoader returns it, otherwise through the
 * loader's callback. Items of type 1 get an overlay icon and lose zoom, and tapping that icon
 * opens PlayVideoActivity.
 */
package com.dorbenix.eye.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.ImagePagerActivity;
import com.dorbenix.eye.activity.PlayVideoActivity;
import com.dorbenix.eye.entity.GridItem;
import com.dorbenix.eye.image.NativeImageLoader;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.photoview.PhotoViewAttacher;

/**
 * 放大缩小图片
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener {

    private GridItem item;
    private ImageView mImageView;
    private ImageView mIcon;
    private PhotoViewAttacher mAttacher;
    private int type;
    View mView;

    /**
     * Storing the item in the arguments lets onCreate read it back after the fragment is
     * recreated.
     */
    public static ImageDetailFragment newInstance(GridItem item) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable("item", item);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is cached here so displayImage can choose between showing and hiding the icon.
        item = getArguments() != null ? (GridItem) getArguments().getSerializable("item") : null;
        type = item.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mIcon = (ImageView) mView.findViewById(R.id.iv_video_bg);
        mImageView = (ImageView) mView.findViewById(R.id.image);
        mIcon.setOnClickListener(this);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null return is displayed right away; otherwise the callback displays the bitmap
        // later, once the view exists.
        Bitmap bitmap = NativeImageLoader.getInstance(getActivity().getApplicationContext())
        .loadNativeImage(item.getType(),
                item.getPath(), null, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            if (mImageView != null) {
                                displayImage(bitmap, mImageView);
                            }
                        }
                    }
                });
        if (bitmap != null) {
            displayImage(bitmap, mImageView);
        }
    }

    /**
     * Type 1 shows the overlay icon and type 0 hides it; any other type leaves the icon as it was.
     */
    public void displayImage(Bitmap bitmap, ImageView imageView) {
        Utils.setImageBitmap(imageView,bitmap,false);
        if (type == 1) {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setOnClickListener(this);
        } else if (type == 0) {
            mIcon.setVisibility(View.GONE);
        }
        
        // A new attacher is made for every bitmap shown. For type 1, cleanup detaches it, so those
        // items cannot be zoomed.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (type == 1) {
            mAttacher.cleanup();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIcon) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("path", item.getPath());
            intent.putExtra("height", mImageView.getHeight());
            // The cast requires the host to be ImagePagerActivity; the page indicator text is
            // passed as the title.
            intent.putExtra("titleString", ((ImagePagerActivity) getActivity()).getIndicator());
            startActivity(intent);
        }
    }

}
