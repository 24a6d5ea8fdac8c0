/*
 * Checks the user with a gesture pattern or a fingerprint and reports the outcome to the caller as
 * RESULT_CERTIFY_SUCCESS or RESULT_CERTIFY_FAIL. initView reads VERIFY_TYPE: VERIFY_GESTURE shows
 * only the pattern view, and any other value picks methods from what CertificateCenter reports as
 * enabled, possibly starting fingerprint identification with a FingerIdentifyDialog right away.
 * commonVerifyFlag, cleared only in gesture-only mode, decides the wording of the failure dialog
 * and whether the back key is swallowed. Choosing account verification also ends with
 * RESULT_CERTIFY_FAIL, so the caller falls back to account login on that code.
 */
package com.landatix.dhappunlockplugin.certify.ui

import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.velvara.lock.gesture.patternsetcheck.PatternCheckView
import com.velvara.logmodule.LogHelper
import com.talberel.base.BaseActivity
import com.talberel.pluginContainer.R
import com.talberel.ui.dialog.CommonDialog
import com.landatix.dhappunlockplugin.certify.util.CertificateCenter
import com.landatix.dhappunlockplugin.certify.util.CertifyConstance
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint

/**
 *   手势或指纹验证
 */

class VerifyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays true unless VERIFY_GESTURE was requested; while true the back key is swallowed and the
     * failure dialog offers account login.
     */
    var commonVerifyFlag = true;

    override fun initListener() {
        findViewById<ImageView>(R.id.finger_verify).setOnClickListener(this);
        findViewById<TextView>(R.id.account_verify).setOnClickListener(this)
        findViewById<PatternCheckView>(R.id.patterncheck)
            .setCheckListener(object : PatternCheckView.OnCheckListener {
                override fun onCheck(isSuccess: Boolean) {
                    if (isSuccess) {
                        onGesturePatternCheckSuccess()
                    } else {
                        onGesturePatternCheckFailed()
                    }
                }

            })

        findViewById<TextView>(R.id.verify_other_way).setOnClickListener(this)
    }

    override fun initData() {}

    override fun initView() {
        // Gesture-only mode hides the fingerprint and other-way layouts and loads the stored
        // pattern so the check view can compare against it.
        if (intent.getStringExtra(VERIFY_TYPE) == VERIFY_GESTURE) {
            findViewById<PatternCheckView>(R.id.patterncheck).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.finger_verify_ll).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ohter_ll).visibility = View.GONE
            val gesturePswd = CertificateCenter.instance().getGesturePswd()
            findViewById<PatternCheckView>(R.id.patterncheck).setGesturePswd(gesturePswd)
            commonVerifyFlag = false
        } else {
            // Gesture is shown first when enabled; if fingerprint is also on, the fingerprint
            // dialog opens at once over it and the other-way link can reopen it later.
            if (CertificateCenter.instance().isGestureLockOpen()) {
                findViewById<PatternCheckView>(R.id.patterncheck).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.finger_verify_ll).visibility = View.GONE
                //作为手势和指纹的切换入口，用户即可以点击指纹界面的使用手势也可以通过点击指纹右上角使用手势

                if (CertificateCenter.instance().isFingerIdentifyOpen()) {
                    findViewById<TextView>(R.id.verify_other_way).visibility = View.VISIBLE
                    findViewById<View>(R.id.verify_divider).visibility = View.VISIBLE
                    fingerprintVerify()
                }
                val gesturePswd = CertificateCenter.instance().getGesturePswd()
                findViewById<PatternCheckView>(R.id.patterncheck).setGesturePswd(gesturePswd)
            } else if (CertificateCenter.instance().isFingerIdentifyOpen()) {
                //手势密码不可用
                findViewById<PatternCheckView>(R.id.patterncheck).visibility = View.GONE
                // Only fingerprint is enabled, so its layout is shown and identification starts
                // immediately.
                findViewById<LinearLayout>(R.id.finger_verify_ll).visibility = View.VISIBLE
                fingerprintVerify()
            } else {
                //手势密码和指纹密码都没有使用
                findViewById<PatternCheckView>(R.id.patterncheck).visibility = View.GONE
            }
        }

    }

    private fun fingerprintVerify() {
        // A new FingerprintIdentify is built on every call, and init runs before any of its state
        // is queried.
        val fingerprintIdentify = FingerprintIdentify(this)
        fingerprintIdentify.init()

        // 指纹不可用时提示并返回
        if (!fingerprintIdentify.isRegisteredFingerprint()) {
            // With no enrolled fingerprint only a toast appears; no dialog opens and the activity
            // stays on screen.
            Toast.makeText(
                this,
                getString(R.string.finger_not_register2), Toast.LENGTH_SHORT
            ).show()
            return
        }
        // If a fingerprint is registered but not enabled, the method returns without showing
        // anything.
        if (fingerprintIdentify.isFingerprintEnable()) {
            // 开启指纹识别
            //显示指纹识别Dialog
            val fingerIdentifyDialog = FingerIdentifyDialog()
            fingerIdentifyDialog.first = false
            fingerIdentifyDialog.show(supportFragmentManager, "FingerIdentifyDialog")
            fingerprintIdentify.resumeIdentify()
            fingerIdentifyDialog.setListener(object :
                FingerIdentifyDialog.FingerIdentifyFailListener {

                // Account choice stops identifying and reports failure, which the caller treats as
                // a request for account login.
                override fun onAccountClick() {
                    //使用账号密码验证，返回验证失败
                    fingerprintIdentify.cancelIdentify()
                    setResult(CertifyConstance.RESULT_CERTIFY_FAIL, null);
                    finish()
                }

                // Only the dialog closes and identifying stops. The activity stays open without a
                // result, so the gesture view is the way to verify.
                override fun onGestureClick() {
                    fingerprintIdentify.cancelIdentify()
                    fingerIdentifyDialog.dismiss()
                }
            })
            // 5 is passed as the attempt count; each mismatch reports the remaining count through
            // onNotMatch.
            fingerprintIdentify.startIdentify(5, object : BaseFingerprint.IdentifyListener {
                override fun onSucceed() {
                    LogHelper.e("fingerPrint", "onSucceed")
                    fingerIdentifyDialog.tipTv.setText(R.string.finger_check_success)
                    // The 1000 ms delay keeps the success text visible before the dialog closes
                    // and the success result is returned.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            fingerIdentifyDialog.dismiss()
                            setResult(CertifyConstance.RESULT_CERTIFY_SUCCESS, null)
                            finish()
                        }

                    }, 1000)
                    // Identification is cancelled right after scheduling, so no further callbacks
                    // arrive during the delay.
                    fingerprintIdentify.cancelIdentify()

                }

                override fun onNotMatch(availableTimes: Int) {
                    LogHelper.e("fingerPrint", "time" + availableTimes)
                    //开启了手势密码则显示切换为手势验证方式
                    if (CertificateCenter.instance().isGestureLockOpen()) {
                        (fingerIdentifyDialog.showFailLayout(
                            true
                        ))
                    } else {
                        (fingerIdentifyDialog.showFailLayout(
                            false
                        ))
                    }
                    // Prefixing the empty string just turns the remaining count into a string
                    // argument, so 3 left shows as "3" in the message.
                    fingerIdentifyDialog.tipTv.setText(
                        getString(R.string.finger_fail, "" + availableTimes.toString())
                    )
                }

                // The dialog stays open with the final tip and no result is set here; the user
                // leaves through the dialog's account or gesture choice.
                override fun onFailed(isDeviceLocked: Boolean) {
                    LogHelper.e("fingerPrint", "isLocked" + isDeviceLocked)
                    fingerIdentifyDialog.tipTv.setText(R.string.finger_fail_all_tip_2)
                    fingerprintIdentify.resumeIdentify()
                    fingerprintIdentify.resumeIdentify()
                    fingerprintIdentify.cancelIdentify()

                }

                // When the device is locked at start only the tip text changes; the dialog and
                // activity remain open.
                override fun onStartFailedByDeviceLocked() {
                    LogHelper.e("fingerPrint", "onStartFailedByDeviceLocked")
                    fingerIdentifyDialog.tipTv.setText(R.string.finger_locked)
                }
            })
        }
    }

    /**
     * A wrong pattern shows a dialog whose text and button depend on commonVerifyFlag, but its
     * button always reports failure.
     */
    private fun onGesturePatternCheckFailed() {
        val msg: String
        val btn: Int
        if (commonVerifyFlag) {
            msg = getString(R.string.uc_check_failed_more_times)
            btn = R.string.use_account

        } else {
            msg = getString(R.string.uc_check_failed_more_times_2)
            btn = R.string.common_sure
        }
        //弹框
        val cusomerdialog = CommonDialog()
        val dialog = cusomerdialog
            .setTitle(getString(R.string.uc_check_failed_title))
            .setMessage(msg)
            .setPositiveButton(btn, object : View.OnClickListener {
                override fun onClick(v: View) {
                    cusomerdialog.dismiss()
                    setResult(CertifyConstance.RESULT_CERTIFY_FAIL, null);
                    finish()
                }
            })
        // Not cancelable, so the only exit is the positive button, which finishes with
        // RESULT_CERTIFY_FAIL.
        dialog.setCancelable(false)
        cusomerdialog.show(supportFragmentManager, "failed dialog")
    }

    private fun onGesturePatternCheckSuccess() {
        setResult(CertifyConstance.RESULT_CERTIFY_SUCCESS, null)
        finish()
    }

    /**
     * Both the fingerprint icon and the other-way link restart the whole fingerprint flow with a
     * new dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.finger_verify -> fingerprintVerify()
            R.id.account_verify -> {
                setResult(CertifyConstance.RESULT_CERTIFY_FAIL, null);
                finish()
            }
            R.id.verify_other_way -> fingerprintVerify()
        }
    }

    /**
     * Consuming the back key's release keeps Activity's default back handling from closing the
     * screen without a result.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && commonVerifyFlag) {
            return true
        }
        return super.onKeyUp(keyCode, event)

    }

    companion object {
        /**
         * Any VERIFY_TYPE other than VERIFY_GESTURE, including a missing extra, takes the combined
         * gesture and fingerprint path in initView.
         */
        val VERIFY_TYPE = "VERIFY_TYPE"

        val VERIFY_PRINT_FINGER = "VERIFY_PRINT_FINGER"

        val VERIFY_GESTURE = "VERIFY_GESTURE"

        val COMMON_VERIFY = "COMMON_VERIFY"
    }

    override fun setContentView() {
        setContentView(R.layout.activity_verify)
    }

}
