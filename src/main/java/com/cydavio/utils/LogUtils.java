/*
 * Thin wrappers over android.util.Log at four levels, all with the same tag, so one logcat filter
 * on that tag shows all of the app's messages.
 */
package com.cydavio.utils;

import android.util.Log;

/**
 * 日志工具类, 所有日志使用同一个TAG; null 消息记为 "null"
 */
public class LogUtils {

    private static final String TAG = "cydavio";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
