/*
 * Gates debug logging behind one global switch that stays off until isEnabled is set.
 */
package com.velvara.lock.gesture.patternlocker

import android.util.Log

class LogConfig {

    companion object {

        // 全局日志开关
        var isEnabled: Boolean = false

        fun log(tag: String, msg: String) {
            if (isEnabled) {
                Log.d(tag, msg)
            }
        }
    }
}
