package com.altaria.headphoneicon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
