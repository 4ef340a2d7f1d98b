package com.example.evdavel_app_sdk;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
