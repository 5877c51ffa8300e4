package com.talvarex.cleanreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
