/*
 * Wraps android.util.Log. Debug, info and warning messages are written only while the current
 * configuration has debugging on, errors are always written, and verbose calls are dropped.
 */
package com.pelmelin.core.utils;

import android.util.Log;

import androidx.annotation.Keep;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.Configuration;

/**
 * Log utility for ReadID Mobile SDK.
 */
@Keep
public class LogUtils {

    public static void d(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Errors skip the debug check, so they are logged even when no configuration is available.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Reads the configuration on every call, so a change to the debug flag takes effect at once. A
     * null configuration counts as disabled.
     */
    private static boolean isDebugEnabled() {
        Configuration configuration = ReadIDData.getConfiguration();
        return configuration != null && configuration.isDebugEnabled();
    }

    public static void v(String tag, String msg) {
        // Verbose logging intentionally does nothing.
    }

    public static void v(String tag, String msg, Throwable tr) {
        // Verbose logging intentionally does nothing.
    }

    public static void w(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            Log.w(tag, msg, tr);
        }
    }
}
