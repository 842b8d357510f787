/*
 * Holds a window count and, on each set, reports the old and new count, plus the caller's extra
 * arguments, to an optional WindowNumListener.
 */
package com.dorbenix.eye.entity;

import com.dorbenix.eye.listener.WindowNumListener;

public class PlayWindow {
	private int			windowNum;

	private WindowNumListener listener;
	
	public int getWindowNum() {
		return windowNum;
	}
	
	public void setListener(WindowNumListener listener) {
		this.listener = listener;
	}
	
	public void setWindowNum(int windownum,int wiTemp, boolean isIgnoreRemoved, boolean isRemoved, int pageSizeTemp) {
		// Kept before the overwrite so the listener can still see the previous value.
		int tempNum = this.windowNum;
		this.windowNum = windownum;
		if(listener != null){
			listener.onWndNumChanged(tempNum,windowNum,wiTemp,isIgnoreRemoved, isRemoved, pageSizeTemp);
		}
	}

}
