package com.velvelix.mvpart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a local picture (or a video's first frame) into an ImageView, decoded no larger than
 * the view needs.
 */
public class ImageLoaderUtils {

    public interface LoadCallback {
        /**
         * Called with the loaded image; return true when the callback has shown it itself.
         */
        boolean onResourceReady(Drawable drawable);
    }

    public static void load(Context context, String path, ImageView imageView) {
        load(context, path, imageView, null);
    }

    /**
     * On failure the view is cleared and the callback is not called.
     */
    public static void load(Context context, String path, ImageView imageView, LoadCallback callback) {
        // Decoding runs on the calling thread.
        Bitmap bitmap = path == null || !new File(path).isFile() ? null : decode(context, path, imageView);
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (callback == null || !callback.onResourceReady(drawable)) {
            imageView.setImageDrawable(drawable);
        }
    }

    private static Bitmap decode(Context context, String path, ImageView imageView) {
        int width = imageView.getWidth(), height = imageView.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Before layout the view measures 0, so the layout size is tried; MATCH_PARENT and
        // WRAP_CONTENT are negative and fall through to the screen size.
        if (width <= 0 && params != null) width = params.width;
        if (height <= 0 && params != null) height = params.height;
        if (width <= 0) width = ScreenUtil.getScreenWidth(context);
        if (height <= 0) height = ScreenUtil.getScreenHeight(context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // Not a picture: a video gives its first frame.
            try {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (RuntimeException e) {
                return null;
            }
        }
        int sample = 1;
        // Largest power of two that keeps both sides at least the target; e.g. 4000×3000 for
        // 1080×800 gives 2, which decodes to 2000×1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Null when the file can't be decoded, which load() treats as failure.
        return BitmapFactory.decodeFile(path, options);
    }
}
