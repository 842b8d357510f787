package com.dorbenix.eye.listener;

/**
 * 窗口数变化 监听回调接口
 * 
 */
public interface WindowNumListener {
	/**
	 * 窗口数量变化回调接口
	 * 
	 * @param wndNum
	 *            窗口总数量
	 * @param rowNum
	 *            行窗口数量
	 * @param colNum
	 *            列窗口数量
	 * @param isInitCompeleted
	 *            是否初始化完成
	 */
	void onWndNumChanged(int wndNum, int rowNum, int colNum,
						 boolean isInitCompeleted, boolean isWindowEnable, int initWhichfocus);
}
