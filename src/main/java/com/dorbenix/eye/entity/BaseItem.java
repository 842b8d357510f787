package com.dorbenix.eye.entity;

/**
 * Base for list entries that are grouped or ordered by the string returned from getTime.
 */
public abstract class BaseItem {
	/**
	 * 子类必须实现这个获取时间的方法
	 * 
	 * @return 条目的时间
	 */
	public abstract String getTime();
}
