/*
 * Keeps one display cell's layout, its image view and the player core attached to it together, so
 * a cell's views and player can be looked up as a unit.
 */
package com.dorbenix.eye.entity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;

public class Item {
	private RelativeLayout ll;
	private ImageView imageView;

	public Item(RelativeLayout ll, ImageView imageView) {
		this.ll = ll;
		this.imageView = imageView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public RelativeLayout getLl() {
		return ll;
	}

	public void setLl(RelativeLayout ll) {
		this.ll = ll;
	}
	
	
	public PlayerCore getPc() {
		return pc;
	}

	public void setPc(PlayerCore pc) {
		this.pc = pc;
	}


	/**
	 * Not set by the constructor, so it stays null until setPc is called.
	 */
	private PlayerCore pc;
}
