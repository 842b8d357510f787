package com.dorbenix.eye.entity;

/**
 * 用于标识大屏位置信息和解码位置，以及pos序号
 */
public class ItemPosition {

	/**
	 * page is the page number, index the slot on that page, pos the decode position on the large
	 * screen.
	 */
	public ItemPosition(int page, int index, int pos) {
		this.pageIndex = page;
		this.itemIndex = index;
		this.position = pos;
	}

	// 所在的页号
	public int pageIndex;
	// 在页面中的位置
	public int itemIndex;
	// 位置id::大屏幕解码pos序号
	public int position;

	/**
	 * Reuses an existing instance for a new position instead of creating one.
	 */
	public void Init(int page, int index, int pos) {
		this.pageIndex = page;
		this.itemIndex = index;
		this.position = pos;

	}

	// 页号与页内位置都相同，或解码序号相同，即视为同一位置
	@Override
	public boolean equals(Object o) {
		// Matches on the same page and slot, or on the same position alone; because of the OR this
		// is not transitive, and hashCode is not overridden.
		if (o instanceof ItemPosition) {
			if (o == this)
				return true;
			else if (((ItemPosition) o).pageIndex == this.pageIndex && ((ItemPosition) o).itemIndex == this.itemIndex || ((ItemPosition) o).position == this.position) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "page=" + pageIndex + ";" + "index=" + itemIndex + ";" + "position=" + position;
	}

}
