package com.dorbenix.eye;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
