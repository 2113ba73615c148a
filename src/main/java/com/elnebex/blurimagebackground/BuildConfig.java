package com.elnebex.blurimagebackground;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
