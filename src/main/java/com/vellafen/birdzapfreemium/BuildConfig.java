package com.vellafen.birdzapfreemium;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
