/*
 * Reports whether a fingerprint setup or check passed or failed.
 */
package com.landatix.dhappunlockplugin.certify.util

/**
 *  指纹设置/验证结果回调
 */
interface FingerPrintResultListener {
    fun onSuccess()
    fun onFail()
}
