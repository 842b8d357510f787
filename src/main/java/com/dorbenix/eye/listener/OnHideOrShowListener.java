/*
 * Declares one callback that a caller invokes to request showing.
 */
package com.dorbenix.eye.listener;

public interface OnHideOrShowListener {
	/** 显示 */
	public void show();
}
