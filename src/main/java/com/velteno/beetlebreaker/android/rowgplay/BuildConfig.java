package com.velteno.beetlebreaker.android.rowgplay;

/** 
 * Automatically generated file. DO NOT MODIFY 
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
