package com.dorbenix.eye.listener;

/**
 * item 选择监听回调接口
 * 
 */
public interface OnItemSelectorListener {
	/** 选择 */
	public void onItemSelected(int position, Object object);
}
