package com.dorbenix.eye.listener;

/**
 * 视图滑动监听回调接口
 * 
 */
public interface OnMenuScrollListener {

	/**
	 * 滑动
	 * 
	 * @param scrollPosition
	 *            滑到的位置
	 */
	public void onScroll(int scrollPosition);

	/**
	 * 滑动完成，释放
	 */
	public void onScrollCompeleted();
}
