package com.velvara.logmodule;

import android.util.Log;

/**
 * Debug log that can be switched on and off.
 */
public class LogUtil {

    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
