/*
 * Loads the device list through DeviceHelper when started and publishes progress in the static
 * status field, which other code reads without binding. On success it broadcasts
 * Constants.Device_Load_ACTION and stops itself; on failure it only records failed and keeps
 * running.
 */
package com.dorbenix.eye.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.LogUtils;

public class LoadDeviceService extends Service {
	/**
	 * Shared by all instances; stays init until the first load reports onStart.
	 */
	public static LoadStatus status = LoadStatus.init;

	public enum LoadStatus{
		init,Loading,success,failed
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public LoadDeviceService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i("onStartCommand");
		LoadListenerImpl listener = new LoadListenerImpl() {
			@Override
			public void onFail() {
				super.onFail();
				status=LoadStatus.failed;
			}

			@Override
			public void onSuccess(Object list) {
				super.onSuccess(list);
				status = LoadStatus.success;

				LogUtils.i("onStartCommand,sucess sendBroadcast");
				// The broadcast is sent before stopSelf so receivers learn the list is ready as
				// the service ends.
				sendBroadcast(new Intent(Constants.Device_Load_ACTION));
				stopSelf();
			}
			public void onStart() {
				super.onStart();
				LogUtils.i("onStartCommand,onStart");
				status=LoadStatus.Loading;
				
			};
		};
		DeviceHelper.getInstance().getDeviceList(
				listener, getApplicationContext(), false);
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i("service onDestroy");
	}
}
