package com.valtaren.daltatra.ts.skyclash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
