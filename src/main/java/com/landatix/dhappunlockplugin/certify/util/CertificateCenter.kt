/*
 * Stores each user's unlock settings (gesture pattern, fingerprint switch and first-login flag) in
 * preferences, and launches the screens and dialogs that verify or set them up. Every preference
 * key is certificateKey followed by a fixed suffix, so one of the init overloads must run before
 * any setting is read or written. The fingerprint flows each build their own FingerprintIdentify,
 * show a FingerIdentifyDialog, and on a match turn the fingerprint switch on and call the
 * listener. Shared state lives in the single instance returned by instance().
 */
package com.landatix.dhappunlockplugin.certify.util

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.preference.PreferenceHelper
import com.velvara.logmodule.LogHelper
import com.talberel.pluginContainer.R
import com.landatix.dhappunlockplugin.certify.ui.FingerIdentifyDialog
import com.landatix.dhappunlockplugin.certify.ui.GestureSettingActivity
import com.landatix.dhappunlockplugin.certify.ui.VerifyActivity
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint

class CertificateCenter {

    /**
     * The object is initialised on its first access, so the single CertificateCenter is created
     * when instance() is first called.
     */
    private object InstanceHolder {
        val center = CertificateCenter()
    }
    /**
     * Stays null until init runs. Every preference method dereferences it with !!, so calling them
     * earlier throws a NullPointerException.
     */
    private var envApplication: Context? = null
    /**
     * Prefix for all stored keys. For example, userId "u1" and host "h" give "u1h", so the gesture
     * key becomes "u1hPatternLock". Before init it is empty, and the keys are just the suffixes.
     */
    var certificateKey: String = ""
    companion object {

        private var PATTERN_LOCK_KEY = "PatternLock"
        private var FINGER_IDENTIFY_SWITCH_KEY = "FingerIdentifySwitch"
        private var FIRST_LOGIN = "FirstLogin"
        fun instance() = InstanceHolder.center
    }

    fun init(context: Context, userId: String, host: String) {
        envApplication = context
        certificateKey = userId + host
    }

    fun init(context: Context, userKey: String) {
        envApplication = context
        certificateKey = userKey
    }

    /**
     *  开启验证界面
     */
    fun startCertify(context: AppCompatActivity, requestCode: Int) {
        // No VERIFY_TYPE extra is set, so VerifyActivity uses whatever mode it picks when the
        // extra is absent. The result comes back through onActivityResult with requestCode.
        context.startActivityForResult(Intent(context, VerifyActivity::class.java), requestCode)
    }

    /**
     *   开启手势锁验证界面
     */
    fun startCertifyGesture(context: AppCompatActivity, requestCode: Int) {
        with(Intent(context, VerifyActivity::class.java)) {
            putExtra(VerifyActivity.VERIFY_TYPE, VerifyActivity.VERIFY_GESTURE)
            context.startActivityForResult(this, requestCode)
        }
    }

    /**
     *    开启指纹验证
     */
    fun startCertifyPrintFinger(activity: AppCompatActivity, listener: FingerPrintResultListener?) {
        val fingerprintIdentify = FingerprintIdentify(activity)
        fingerprintIdentify.init()
        // With no enrolled fingerprint, only a toast is shown and the listener is not called. This
        // check runs before the enable check.
        if (!fingerprintIdentify.isRegisteredFingerprint()) {
            Toast.makeText(activity, activity.getString(R.string.finger_not_register2), Toast.LENGTH_SHORT).show()
            return
        }
        // The listener gets onFail here, unlike in the unregistered case above.
        if (!fingerprintIdentify.isFingerprintEnable()) {
            listener?.onFail()
            return
        }

        val dialog = FingerIdentifyDialog()
        // false because this path verifies an existing setup rather than enrolling.
        dialog.setFirst(false)
        dialog.show(activity.supportFragmentManager, "FingerIdentifyDialog")

        // 5 is the attempt limit, and onNotMatch reports how many attempts remain.
        fingerprintIdentify.startIdentify(5, object : BaseFingerprint.IdentifyListener {
            override fun onSucceed() {
                LogHelper.e("fingerPrint", "onSucceed")

                dialog.tipTv.setText(R.string.finger_check_success)
                // The one-second delay keeps the success text visible before the dialog closes.
                // Handler() binds to the calling thread's Looper.
                Handler().postDelayed(Runnable { dialog.dismiss() }, 1000)
                fingerprintIdentify.cancelIdentify()
                // A successful verification also stores the fingerprint switch as on.
                instance().switchFingerIdentify(true)
                listener?.onSuccess()
            }

            override fun onNotMatch(availableTimes: Int) {
                LogHelper.e("fingerPrint", "time$availableTimes")
                dialog.tipTv.setText(activity.getString(R.string.finger_fail, availableTimes.toString() + ""))
            }


            override fun onFailed(isDeviceLocked: Boolean) {
                LogHelper.e("fingerPrint", "isLocked$isDeviceLocked")
                // The dialog is not dismissed here; it stays open showing the failure tip.
                dialog.tipTv.setText(R.string.finger_fail_all_tip)
                fingerprintIdentify.cancelIdentify()
                listener?.onFail()
            }

            override fun onStartFailedByDeviceLocked() {
                LogHelper.e("fingerPrint", "onStartFailedByDeviceLocked")
                // No dialog text is updated in this case; only the listener is told.
                listener?.onFail()
            }
        })
    }

    fun startSetGesture(context: AppCompatActivity, requestCode: Int,showSkip:Boolean) {
        with(Intent(context, GestureSettingActivity::class.java)) {
            // Both extras are added only when showSkip is true; otherwise GestureSettingActivity
            // sees neither.
            if(showSkip){
                putExtra(GestureSettingActivity.IS_SHOW_BOTTOM_RESET,true)
                putExtra(GestureSettingActivity.IS_SHOW_SKIP_TITLE,true)
            }

            context.startActivityForResult(this, requestCode)
        }
    }


    fun startSetPrintFinger(activity: AppCompatActivity, isFirstLogin: Boolean, listener: FingerPrintResultListener?) {

        val fingerprintIdentify = FingerprintIdentify(activity)
        fingerprintIdentify.init()
        // The dialog appears only when the sensor is usable and the fingerprint switch is still
        // off. Otherwise nothing is shown and the listener is never called.
        if (fingerprintIdentify.isFingerprintEnable() && !instance().isFingerIdentifyOpen()) {

            val dialog = FingerIdentifyDialog()
            dialog.setFirst(isFirstLogin)
            dialog.show(activity.supportFragmentManager, "FingerIdentifyDialog")

            fingerprintIdentify.startIdentify(5, object : BaseFingerprint.IdentifyListener {
                override fun onSucceed() {
                    LogHelper.e("fingerPrint", "onSucceed")
                    dialog.tipTv.setText(R.string.finger_success)
                    Handler().postDelayed(Runnable { dialog.dismiss() }, 1000)
                    fingerprintIdentify.cancelIdentify()
                    instance().switchFingerIdentify(true)
                    listener?.onSuccess()
                }

                override fun onNotMatch(availableTimes: Int) {
                    LogHelper.e("fingerPrint", "time$availableTimes")
                    dialog.tipTv.setText(activity.getString(R.string.finger_fail, availableTimes.toString() + ""))
                }


                override fun onFailed(isDeviceLocked: Boolean) {
                    LogHelper.e("fingerPrint", "isLocked$isDeviceLocked")
                    dialog.tipTv.setText(R.string.finger_fail_all_tip)
                    fingerprintIdentify.cancelIdentify()
                    listener?.onFail()
                }

                override fun onStartFailedByDeviceLocked() {
                    LogHelper.e("fingerPrint", "onStartFailedByDeviceLocked")
                    listener?.onFail()
                }
            })
        }
        // The first-login flag is cleared at once, before identification finishes, and even when
        // the dialog was not shown.
        if (isFirstLogin) {
            instance().switchFirstLogin(false)
        }
    }

    /**
     *     关闭手势锁
     */
    fun closeGestureLock() {
        // An empty string is treated as "no gesture" by isGestureLockOpen.
        PreferenceHelper.getInstance(envApplication!!).putString(certificateKey + PATTERN_LOCK_KEY, "")
    }

    /**
     *  是否需要验证
     */
    fun needCertify(): Boolean {
        return isFingerIdentifyOpen() || isGestureLockOpen()
    }

    fun isFingerIdentifyOpen(): Boolean {
        return PreferenceHelper.getInstance(envApplication!!).getBoolean(certificateKey + FINGER_IDENTIFY_SWITCH_KEY, false)
    }


    fun switchFingerIdentify(open: Boolean) {
        PreferenceHelper.getInstance(envApplication!!).putBoolean(certificateKey + FINGER_IDENTIFY_SWITCH_KEY, open)
    }

    fun isFirstLogin(): Boolean {
        // Defaults to true, so a key with no stored value counts as a first login.
        return PreferenceHelper.getInstance(envApplication!!).getBoolean(certificateKey + FIRST_LOGIN, true)
    }

    fun switchFirstLogin(first: Boolean) {
        PreferenceHelper.getInstance(envApplication!!).putBoolean(certificateKey + FIRST_LOGIN, first)
    }

    /**
     * Any exception from reading the pattern, including the NullPointerException before init, is
     * printed and reported as false.
     */
    fun isGestureLockOpen(): Boolean {
        try {
            if (!TextUtils.isEmpty(getGesturePswd())) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false

    }

    fun getGesturePswd(): String? {
        return PreferenceHelper.getInstance(envApplication!!).getString(certificateKey + PATTERN_LOCK_KEY)
    }

    fun setGesturePswd(string: String?) {
        PreferenceHelper.getInstance(envApplication!!).putString(certificateKey + PATTERN_LOCK_KEY, string)
    }

    /**
     * Uses the given userKey rather than certificateKey, so it can reset another user's settings.
     * Afterwards isFirstLogin is true, the fingerprint switch is off, and isGestureLockOpen is
     * false for that key.
     */
    fun clearKeyRelatedInfo(userKey :String){
        PreferenceHelper.getInstance(envApplication!!).putBoolean(userKey + FIRST_LOGIN, true)
        PreferenceHelper.getInstance(envApplication!!).putBoolean(userKey + FINGER_IDENTIFY_SWITCH_KEY, false)
        PreferenceHelper.getInstance(envApplication!!).putString(userKey + PATTERN_LOCK_KEY, "")
    }

}
