package com.mibetec;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
