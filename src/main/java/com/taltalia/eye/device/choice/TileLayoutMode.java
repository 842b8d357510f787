package com.taltalia.eye.device.choice;

 /**
  * Window layout mode: tiled or equal proportion.
  */

public enum TileLayoutMode {
	/**
	 * Whether windows are tiled or laid out in equal proportions.
	 */
	TILE_MODE, EQUAL_PROPORTION_MODE
}
