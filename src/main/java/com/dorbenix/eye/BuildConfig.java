package com.dorbenix.eye;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    public final static String APPLICATION_ID = "com.dorbenix.eye";
}
