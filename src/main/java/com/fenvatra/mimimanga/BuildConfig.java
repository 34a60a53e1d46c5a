package com.fenvatra.mimimanga;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
