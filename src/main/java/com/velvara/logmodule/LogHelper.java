/*
 * Sends each message unchanged to the platform log at error level.
 */
package com.velvara.logmodule;

import android.util.Log;

/**
 * Error log.
 */
public class LogHelper {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
