/*
 * Forwards verbose, debug and info messages to android.util.Log only when BuildConfig.DEBUG is
 * true, so release builds log nothing through it; callers still build the message string either
 * way.
 */
package com.jaldezo.monitor.util;

import android.util.Log;

import com.jaldezo.sharpeye.BuildConfig;

/**
 * 只在调试版本输出日志
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
