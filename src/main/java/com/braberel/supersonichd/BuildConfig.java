package com.braberel.supersonichd;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    /** Whether we're building a debug version or not. */
    public final static boolean DEBUG = false;
}
