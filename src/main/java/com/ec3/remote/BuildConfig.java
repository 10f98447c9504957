package com.ec3.remote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
