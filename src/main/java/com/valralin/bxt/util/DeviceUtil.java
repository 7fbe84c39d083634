package com.valralin.bxt.util;

import android.content.Context;
import android.os.Build;

/**
 * Methods for handling device infomation.
 */
public class DeviceUtil {

    private static final String TAG = LogUtils.makeLogTag(DeviceUtil.class);

    /**
     * Get Device Size.
     */
    public static int getDeviceWidth(Context context) {
        // Pixels of the current display metrics, which follow the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Check if SDK Version is equal or more than the given SDK Version.
     */
    public static boolean isMoreThanVersion(int sdkVersion) {
        // Inclusive: true when SDK_INT equals sdkVersion.
        boolean ret = android.os.Build.VERSION.SDK_INT >= sdkVersion;
        return ret;
    }

    /**
     * Check if SDK Version is equal with the given SDK Version.
     */
    public static boolean isEqualVersion(int sdkVersion) {
        boolean ret = android.os.Build.VERSION.SDK_INT == sdkVersion;
        return ret;
    }

    /**
     * Check if SDK Version is equal or less than the given SDK Version.
     */
    public static boolean isLessThanVersion(int sdkVersion) {
        // Inclusive despite the name: true when SDK_INT equals sdkVersion.
        boolean ret = android.os.Build.VERSION.SDK_INT <= sdkVersion;
        return ret;
    }

    /**
     * Check if current OS version is equal to input os version.
     */
    public static boolean isEqualRelease(String osVersion) {
        try {
            // A null osVersion compares unequal, and any exception also yields false.
            if (Build.VERSION.RELEASE.equals(osVersion) == true) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
