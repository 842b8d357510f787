/*
 * Mutable marker of one play slot: its page, its index within the page and its decoding position.
 * update rewrites all three in place.
 */
package com.taltalia.eye.device;

/**
 * 用于标识大屏位置信息和解码位置，以及pos序号
 */
public class PlayPosition {

	public PlayPosition(int page, int index, int pos) {
		this.page = page;
		this.index = index;
		this.position = pos;
	}

	// 所在的页号
	public int page;
	// 在页面中的位置
	public int index;
	// 位置id::大屏幕解码pos序号
	public int position;

	public void update(int page, int index, int pos) {
		this.page = page;
		this.index = index;
		this.position = pos;

	}

	// 页号与页内位置都相同，或解码序号相同，即视为同一位置
	@Override
	public boolean equals(Object o) {
		if (o instanceof PlayPosition) {
			if (o == this)
				return true;
			else if (((PlayPosition) o).page == this.page && ((PlayPosition) o).index == this.index || ((PlayPosition) o).position == this.position) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "page=" + page + ";" + "index=" + index + ";" + "position=" + position;
	}

}
