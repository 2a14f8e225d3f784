package com.seltelor.tv360;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
