package com.velvelix.mvpart.util;

/**
 * Same checks as NetworkUtils, under the name some callers use.
 */
public class NetworkUtil extends NetworkUtils {
}
