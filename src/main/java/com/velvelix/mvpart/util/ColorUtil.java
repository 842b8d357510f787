package com.velvelix.mvpart.util;

/**
 * Same as ColorUtils, under the name some callers use.
 */
public class ColorUtil extends ColorUtils {
}
