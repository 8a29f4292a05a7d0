package com.midalin.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
