/*
 * Builds prefixed log tags and wraps android.util.Log so most levels are written only in debug
 * builds. Verbose and debug also need Log.isLoggable for the tag, info and error need only a debug
 * build, and warnings are always written.
 */
package com.valralin.bxt.util;

import android.util.Log;

import com.valralin.bxt.BuildConfig;

public class LogUtils {

	
	private static final int MAX_LOG_TAG_LENGTH = 23;
    private static final String LOG_PREFIX = "bxt_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    public static String makeLogTag( String str ){
        // Android limits tags to 23 characters; with the 4-character "bxt_" prefix, names over 19
        // characters are cut to 18, giving a 22-character tag. "JSONConvertUtil" (15) stays whole
        // as "bxt_JSONConvertUtil".
        if ( str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH ){
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class cls){
        return makeLogTag( cls.getSimpleName() );
    }

    public static void LOGV(String tag, String string){
        // Both checks must pass: a release build never logs here, and a debug build logs only if
        // the tag's level allows VERBOSE.
        if (BuildConfig.DEBUG && Log.isLoggable(tag, Log.VERBOSE)){
            Log.v(tag, string);
        }
    }

    public static void LOGV(String tag, String string, Throwable e){
        if ( BuildConfig.DEBUG && Log.isLoggable(tag, Log.VERBOSE)){
            Log.v(tag, string, e);
        }
    }

    public static void LOGD(String tag, String string){
        if (BuildConfig.DEBUG && Log.isLoggable(tag, Log.DEBUG)){
            Log.d(tag, string);
        }
    }

    public static void LOGD(String tag, String string, Throwable e){
        if (BuildConfig.DEBUG && Log.isLoggable(tag, Log.DEBUG)){
            Log.d(tag, string, e);
        }
    }

    public static void LOGI(String tag, String string){
        if (BuildConfig.DEBUG ) {
            Log.i(tag, string);
        }
    }

    public static void LOGI(String tag, String string, Throwable e) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, string, e);
        }
    }

    public static void LOGW(String tag, String string){
        // Warnings skip the BuildConfig.DEBUG check, so they also appear in release builds.
        Log.w(tag, string);
    }

    public static void LOGW(String tag, String string, Throwable e){
        Log.w(tag, string, e);
    }

    public static void LOGE(String tag, String string){
        if (BuildConfig.DEBUG) {
            Log.e(tag, string);
        }
    }

    public static void LOGE(String tag, String string, Throwable e){
        if (BuildConfig.DEBUG) {
            Log.e(tag, string, e);
        }
    }
    private LogUtils() {
    }
}
