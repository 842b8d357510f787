/*
 * Loads thumbnails for file paths through two cache levels: an in-memory LRU cache sized to one
 * eighth of the heap, and a disk cache in the app's cache directory. On a memory hit,
 * loadNativeImage returns the bitmap at once. On a miss it pushes a LoadImageTask onto a stack and
 * records it in a request queue, then starts one background loop if none is running. That loop
 * pops the newest task first, and the task takes its bitmap from the disk cache, the image file or
 * a video thumbnail, posts it to a Handler that calls the callback, and stores it in both caches.
 * When the request queue empties, the Handler clears isRun, so the next miss starts a fresh loop.
 */
package com.dorbenix.eye.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.dorbenix.eye.R;
import com.dorbenix.eye.task.ThreadPool;
import com.dorbenix.eye.utils.DiskLruCache;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class NativeImageLoader {

	/**
	 * Static and keyed by path; its capacity is counted in bytes because sizeOf returns byte
	 * counts.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Pending tasks, taken last-in-first-out so the most recently requested image is decoded
	 * first; the loop reads it while synchronized on it.
	 */
	private Stack<LoadImageTask> mImageQueue = new Stack<LoadImageTask>();
	/**
	 * Tasks requested but not yet finished; the Handler removes each one as it completes, and an
	 * empty queue is what ends the background loop.
	 */
	private Queue<LoadImageTask> mRequestQueue = new LinkedList<LoadImageTask>();
	private Context context;
	private DiskLruCache mDiskCache;
	/**
	 * Each disk entry holds one value, so the cache is opened with a value count of
	 * DISK_CACHE_INDEX + 1 = 1 and read and written at index 0.
	 */
	private static final int DISK_CACHE_INDEX = 0;
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final int COMPRESS_QUALITY = 98;
	private static final int MSG_REQUEST = 1;
	private static final int MSG_lOAD_COMPLETED = 2;

	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	private static NativeImageLoader mInstance;

	Handler mHander;

	/**
	 * Volatile because the Handler's thread writes it and the background loop reads it.
	 */
	private volatile boolean isRun = false;

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	@SuppressLint("NewApi")
	private NativeImageLoader(Context context) {
		this.context = context;
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Example: with a 256 MB maximum heap, the memory cache may hold 32 MB of bitmaps.
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// From API 19 this counts the allocated bytes; before that it counts row bytes times
			// height, e.g. 100x100 ARGB_8888 gives 400 * 100 = 40000.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// api19
				return Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : bitmap.getRowBytes()
						* bitmap.getHeight();
			}
		};
		initDiskCache(context);
	}

	/**
	 * Creates the directory if it is missing; if open throws, mDiskCache stays null and every
	 * later disk read, write and flush is skipped.
	 */
	public void initDiskCache(Context context) {
		File diskCacheDir = getDiskCacheDir(context, "fileManage");
		if (diskCacheDir != null) {
			if (!diskCacheDir.exists()) {
				diskCacheDir.mkdirs();
			}
			try {
				mDiskCache = DiskLruCache.open(diskCacheDir, Utils.getAppVersionCode(context),
						DISK_CACHE_INDEX + 1, DISK_CACHE_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Double-checked locking; the Context passed on the first call is kept for the life of the
	 * instance, and later contexts are ignored.
	 */
	public static NativeImageLoader getInstance(Context context) {

		if (mInstance == null) {
			synchronized (NativeImageLoader.class) {
				if (mInstance == null) {
					mInstance = new NativeImageLoader(context);
				}
			}
		}
		return mInstance;
	}

	public Bitmap loadNativeImage(String path, NativeImageCallBack mCallBack) {
		// Type 0 with no target size decodes the image file at full size.
		return this.loadNativeImage(0, path, null, mCallBack);
	}

	// 后台线程循环取出任务并执行
	public void startBgThread() {
		// Runs on the shared ThreadPool executor and polls every 50 ms while the stack is empty;
		// it exits only after the Handler sets isRun to false.
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
			public void run() {
				while (isRun) {
					LoadImageTask task = null;
					synchronized (mImageQueue) {
						if (mImageQueue != null && mImageQueue.size() > 0) {
							task = mImageQueue.pop(); // 取出最新的任务
						}
					}
					if (task != null) {
						// The task runs synchronously on this loop thread, so decodes happen one
						// at a time; MSG_REQUEST then hands the task to the Handler so it is
						// removed from mRequestQueue on the Handler's thread.
						runTask(task);
						Message msg = mHander.obtainMessage(MSG_REQUEST, task);
						mHander.sendMessage(msg);
					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void runTask(LoadImageTask task) {
		task.run();
	}

	/**
	 * Type 0 decodes the image file and type 1 makes a video thumbnail; mPoint gives the target
	 * width and height, and null means full size. Returns the cached bitmap, or null, in which
	 * case the result arrives later through the callback.
	 */
	public Bitmap loadNativeImage(int type, final String path, Point mPoint, final NativeImageCallBack mCallBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);

		// Handler() binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, usually the main thread.
		mHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_REQUEST:// 任务执行完毕，移出请求队列
					LogUtils.d("MSG_REQUEST");
					LoadImageTask task = (LoadImageTask) msg.obj;
					mRequestQueue.remove(task);
					// While other requests remain, the message is posted again; once the queue is
					// empty, isRun is cleared so the loop ends, and pending MSG_REQUEST messages
					// are dropped.
					if (mRequestQueue.size() > 0) {
						mHander.sendMessage(mHander.obtainMessage(MSG_REQUEST, task));
					} else if (mRequestQueue.size() == 0) {
						isRun = false;
						LogUtils.d("MSG_REQUEST END");
						mHander.removeMessages(MSG_REQUEST);
					}
					break;
				case MSG_lOAD_COMPLETED:// 任务已加载完成
					LogUtils.d("MSG_lOAD_COMPLETED");
					// The bitmap may be null when every decode path failed.
					mCallBack.onImageLoader((Bitmap) msg.obj, path);
					break;
				}
			}
		};

		// Only a memory miss queues work; a hit returns without touching the disk or the loop.
		if (bitmap == null) {
			LoadImageTask task = new LoadImageTask(path, type, mHander, mPoint);
			mImageQueue.push(task);
			mRequestQueue.add(task);
			if (!isRun) {
				isRun = true;
				startBgThread();
			}
		}
		return bitmap;
	}

	public class LoadImageTask implements Runnable {
		String path;
		int type;
		Handler mHander;
		Point mPoint = null;

		public LoadImageTask(String path, int type, Handler mHander, Point mPoint) {
			this.path = path;
			this.type = type;
			this.mHander = mHander;
			this.mPoint = mPoint;
		}

		@Override
		public void run() {
			// The disk cache is checked first, and the source is decoded only on a miss; a type
			// other than 0 or 1 leaves the bitmap null.
			Bitmap mBitmap = getBitmapFromDiskCache(path);
			if (mBitmap == null) {
				if (type == 0) {
					mBitmap = decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0
							: mPoint.y);
				} else if (type == 1) {
					mBitmap = Utils.getVideoThumbnail(path);
					if (mBitmap == null) {
						// When no video thumbnail can be made, a placeholder drawable is sampled
						// to the same target size.
						mBitmap = decodeThumbBitmapForResource(R.drawable.friends_sends_pictures_no,
								mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
					}
				}
			}

			// The result is posted before it is cached, so the callback can run before the cache
			// writes finish.
			Message msg = mHander.obtainMessage();
			msg.obj = mBitmap;
			msg.what = MSG_lOAD_COMPLETED;
			mHander.sendMessage(msg);

			addBitmapToCache(path, mBitmap);
		}
	}

	/**
	 * 添加到图片缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToCache(String key, Bitmap bitmap) {
		// A null bitmap is not cached, so a failed decode is retried on the next request.
		if (key != null && bitmap != null) {
			this.addBitmapToMemCache(key, bitmap);
			this.addBitmapToDiskCache(key, bitmap);
		}
	}

	public void addBitmapToMemCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
	}

	/*
	 * 磁盘缓存写
	 */
	public void addBitmapToDiskCache(String data, Bitmap bitmap) {
		if (mDiskCache != null) {
			String key = Utils.hashKeyForDisk(data);
			OutputStream out = null;
			try {
				// An existing entry is kept as is; a new one is written only when edit returns an
				// editor.
				DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
				if (snapshot == null) {
					final DiskLruCache.Editor editor = mDiskCache.edit(key);
					if (editor != null) {
						out = editor.newOutputStream(DISK_CACHE_INDEX);
						// JPEG at quality 98 drops alpha, so the cached copy is lossy.
						bitmap.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, out);
						editor.commit();
						out.flush();
						out.close();
						flush();
					}
				} else {
					// The entry already exists; only its stream is closed, to release it without
					// rewriting.
					snapshot.getInputStream(DISK_CACHE_INDEX).close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				// Recreates the cache directory if it was deleted; the failed write itself is not
				// retried.
				File diskCacheDir = getDiskCacheDir(context, "fileManage");
				if (diskCacheDir != null && !diskCacheDir.exists()) {
					diskCacheDir.mkdirs();
				}
			} finally {
				// Closes the stream again in case an exception came before the explicit close.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					LogUtils.e("addBitmapToCache - " + e);
				} catch (IllegalStateException e) {
					LogUtils.e("addBitmapToCache - " + e);
				}
			}
		}
	}

	/**
	 * Does nothing when the disk cache failed to open; errors are printed and ignored.
	 */
	public void flush() {
		if (mDiskCache != null) {
			try {
				mDiskCache.flush();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 内存缓存
	 * 
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key) {
		// Returns null on a miss; LruCache throws NullPointerException for a null key.
		final Bitmap memBitmap = mMemoryCache.get(key);
		return memBitmap;
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * 
	 * @param filenName
	 *            The full path of the file to decode
	 * @param viewWidth
	 *            The requested width of the resulting bitmap
	 * @param viewHeight
	 *            The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio and dimensions that are equal to or greater than the
	 *         requested width and height
	 */
	private Bitmap decodeThumbBitmapForFile(String filenName, int viewWidth, int viewHeight) {
		Bitmap bitmap;
		// If either size is zero, the file is decoded at full size with the default config.
		if (viewHeight == 0 || viewWidth == 0) {
			bitmap = BitmapFactory.decodeFile(filenName);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filenName, options);

			// Calculate inSampleSize
			options.inSampleSize = computeScale(options, viewWidth, viewHeight);
			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha; the resource
			// path keeps the default config.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filenName, options);
		}
		return bitmap;
	}

	private Bitmap decodeThumbBitmapForResource(int id, int viewWidth, int viewHeight) {
		Bitmap bitmap;
		if (viewHeight == 0 || viewWidth == 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), id, options);

			// Calculate inSampleSize
			options.inSampleSize = computeScale(options, viewWidth, viewHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
		}
		return bitmap;
	}

	/**
	 * Example: a 4000x3000 image for a 1000x1000 view gives width ratio 4 and height ratio 3, so
	 * 3; BitmapFactory rounds that down to the power of two 2 and decodes 2000x1500. An image no
	 * larger than the view keeps 1.
	 */
	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth == 0 || viewHeight == 0) {
			return inSampleSize;
		}
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		// 假如Bitmap的宽度或高度大于我们设定图片的View的宽高，则计算缩放比例
		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
			// Math.round makes a ratio of 2.5 become 3 rather than 2.
			int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
			int heightScale = Math.round((float) bitmapHeight / (float) viewHeight);

			// 取宽高中缩放比例小的值，保证图片不小于View的宽高
			inSampleSize = widthScale < heightScale ? widthScale : heightScale;
		}
		return inSampleSize;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		// The internal cache directory is private to the app, and the system may clear it.
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Used during loading to check if the bitmap for the thumbnail is already
	 * present in the disk cache.
	 * 
	 * @param data
	 *            The path string for which a thumbnail is needed.
	 * @return The bitmap if it was in the disk cache, or null if not.
	 */
	public final Bitmap getBitmapFromDiskCache(String data) {
		// A null path returns null at once, without touching the cache.
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		final String key = Utils.hashKeyForDisk(data);
		if (mDiskCache != null) {
			FileInputStream inputStream = null;
			try {
				final DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
				if (snapshot != null) {
					// The stream is cast to FileInputStream to get its descriptor, which
					// BitmapFactory decodes directly.
					inputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
					final FileDescriptor fd = inputStream.getFD();
					if (fd != null) {
						bitmap = BitmapFactory.decodeFileDescriptor(fd);
					}
				}
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final OutOfMemoryError e) {
				// On out-of-memory the method returns null, so the task falls back to decoding
				// from the source.
				System.gc();
				LogUtils.e("ocurr oom error");
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}
}
