package com.mivavo.ptalk;

public final class BuildConfig {
    public static final boolean DEBUG = false; // enable log
}
