/*
 * Scans two fixed folders on the SD card on a pool thread and collects jpeg and mp4 files whose
 * names parse as timestamps. It groups them by day and hands the list back to the caller's thread
 * through a Handler. scanImages drives the whole flow, and SearchImageAndVideo fills the shared
 * list. The callback receives that list once the message arrives.
 */
package com.dorbenix.eye.image;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.entity.GridItem;
import com.dorbenix.eye.task.ThreadPool;
import com.dorbenix.eye.utils.HandlerUtils;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SdCard;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.utils.YMComparator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class ImageScanner {
	private Context mContext;

	public ImageScanner(Context context) {
		mContext = context;
	}

	public void scanImages(final ScanCompleteCallBack callback) {
		// The Handler is created on the calling thread, so the toast and callback run there, and
		// that thread needs a Looper. Code 0 means no card, and the empty list is still delivered.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, mContext.getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
					callback.scanComplete((List<GridItem>) bundle.get("result"));
					break;
				case 1:
					callback.scanComplete((List<GridItem>) bundle.get("result"));
					break;
				}
			}
		};
		ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				String sdCardPath = SdCard.getInstance().getSdCardPath();
				String videoDir = sdCardPath + "/vEye/video/";
				String imageDir = sdCardPath + "/vEye/image/";

				List<GridItem> fileList = new ArrayList<GridItem>();
				if (SdCard.getInstance().isAvailable()) {
					SearchImageAndVideo(videoDir, fileList);

					SearchImageAndVideo(imageDir, fileList);

					Collections.sort(fileList, new YMComparator());
					// Section numbers go to each distinct day in first-seen order after sorting:
					// days A, A, B give sections 1, 1, 2. The map makes a repeated day reuse its
					// number even when its entries are not adjacent.
					int section = 1;
					Map<String, Integer> sectionMap = new HashMap<String, Integer>();

					ListIterator<GridItem> it = fileList.listIterator();
					while (it.hasNext()) {
						GridItem mGridItem = it.next();
						String ym = mGridItem.getTime();
						if (!sectionMap.containsKey(ym)) {
							mGridItem.setSection(section);
							sectionMap.put(ym, section);
							section++;
						} else {
							mGridItem.setSection(sectionMap.get(ym));
						}
					}
					HandlerUtils.sendMsg(mHandler, 1, fileList);
				}else {
					// The list is empty here, since no folder was read.
					HandlerUtils.sendMsg(mHandler, 0, fileList);
				}
			}
		});
	}

	private void SearchImageAndVideo(String folderPath,
			List<GridItem> fileList) {
		File dir = new File(folderPath);
		File[] files = dir.listFiles();
		// 目录不存在或无法读取
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()
					&& (file.getName().endsWith("jpeg") || file.getName()
							.endsWith("mp4"))) {
				String path = file.getAbsolutePath();
				GridItem item = new GridItem(null, null);
				item.setPath(path);
				// The file name is parsed as a yyyyMMddHHmmssSSS stamp. When no date comes back,
				// or formatting it throws, the file is skipped.
				Date date = Utils.strToDate(file.getName(), "yyyyMMddHHmmssSSS");
				if (date != null) {
					try {
						item.setTime(Utils.date2Str(date, "yyyy-MM-dd"));
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				} else {
					continue;
				}

				// Type 0 marks images and type 1 videos. A file that passed the suffix test but
				// matches neither is logged and left out.
				if (Utils.isImageFileUri(path)) {
					item.setType(0);
					fileList.add(item);
				} else if (Utils.isVideoFileUri(path)) {
					item.setType(1);
					fileList.add(item);
				} else {
					LogUtils.e("error");
				}
			}
		}

	}

	/**
	 * 把mill转换为"yyyy-MM-dd"格式，设置时区为东八区
	 * 
	 * @param time
	 *            单位为ms
	 * @return "yyyy-MM-dd"格式的时间字符串
	 */
	public static String paserTimeToYM(long time) {
		// Sets the process-wide default time zone, so later date formatting elsewhere in the
		// process also uses it.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String times = format.format(new Date(time));
		return times;
	}

	/**
	 * 回调接口
	 */
	public interface ScanCompleteCallBack {
		void scanComplete(List<GridItem> results);
	}
}
