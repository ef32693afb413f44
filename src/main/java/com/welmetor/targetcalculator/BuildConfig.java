package com.welmetor.targetcalculator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
