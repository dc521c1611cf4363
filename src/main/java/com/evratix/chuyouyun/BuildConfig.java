package com.evratix.chuyouyun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
