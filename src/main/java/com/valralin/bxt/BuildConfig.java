package com.valralin.bxt;

/**
 * Build constants, as the Android build would generate them for this package.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valralin.bxt";
}
