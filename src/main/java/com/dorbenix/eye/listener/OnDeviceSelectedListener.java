package com.dorbenix.eye.listener;

import com.dorbenix.eye.entity.Device;

/**
 * 设备选择监听回调接口
 * 
 */
public interface OnDeviceSelectedListener {
	/** 选择 */
	public boolean onSelectedListener(Device device);

	/** 取消选择 */
	public void onUnSelectedListener(Device device);

}
