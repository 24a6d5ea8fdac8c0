/*
 * Lets the user draw a new gesture pattern, saves it through CertificateCenter and hands it back
 * to the calling activity. Two boolean intent extras, read in initView, decide whether the
 * top-right title acts as skip or as reset and whether the bottom reset link is shown. Every exit
 * uses RESULT_PASSWORD_RESULT_CODE, and only a finished pattern attaches a KEY_PASSWORD extra, so
 * callers tell a set pattern from a cancel by the data intent.
 */
package com.landatix.dhappunlockplugin.certify.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvara.lock.gesture.patternsetcheck.PatternSetView
import com.talberel.base.BaseActivity
import com.talberel.pluginContainer.R
import com.landatix.dhappunlockplugin.certify.util.CertificateCenter
import com.landatix.dhappunlockplugin.certify.util.CertifyConstance

/*
* 手势相关
*/
class GestureSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from IS_SHOW_BOTTOM_RESET in initView and only used there to show or hide the bottom
     * reset text.
     */
    var isShowBottomReset = false
    /**
     * When true, the top-right text reads skip and resetOrSkip closes the screen instead of
     * clearing the drawn pattern.
     */
    var isShowSkipTitle = false

    companion object {
        val IS_SHOW_BOTTOM_RESET = "IS_SHOW_BOTTOM_RESET"

        val IS_SHOW_SKIP_TITLE = "isShowSkipKey"
    }

    override fun initData() {
        //禁止自动重置
        val patternSetView = findViewById<PatternSetView>(R.id.patternsettingview)
        // The drawn pattern stays on screen until one of the reset controls calls resetPattern.
        patternSetView.setAutoReset(false)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.title_image_left).setOnClickListener(this)
        findViewById<TextView>(R.id.title_text_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.title_image_right).setOnClickListener(this)
        findViewById<TextView>(R.id.title_text_right).setOnClickListener(this)
        val patternSetView = findViewById<PatternSetView>(R.id.patternsettingview)
        val patternInfoListener = object : PatternSetView.OnPatternSetListener {
            override fun onPatternSet(pwd: String) {
                // The pattern is stored before returning, so a later VerifyActivity reads it
                // through getGesturePswd.
                CertificateCenter.instance().setGesturePswd(pwd)
                val intent = Intent()
                intent.putExtra(CertifyConstance.KEY_PASSWORD, pwd)
                // The same code as a cancel, but here the data intent carries the pattern under
                // KEY_PASSWORD.
                setResult(CertifyConstance.RESULT_PASSWORD_RESULT_CODE, intent)
                finish()
            }
        }
        patternSetView.setListener(patternInfoListener)
        findViewById<TextView>(R.id.uc_tv_pattern_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<PatternSetView>(R.id.patternsettingview).resetPattern()
            }

        })
    }

    override fun initView() {
        isShowSkipTitle = intent.getBooleanExtra(IS_SHOW_SKIP_TITLE, false);
        isShowBottomReset = intent.getBooleanExtra(IS_SHOW_BOTTOM_RESET, false);
        if (isShowSkipTitle) {
            findViewById<TextView>(R.id.title_text_right).setText(R.string.uc_skip)
        } else
            findViewById<TextView>(R.id.title_text_right).setText(R.string.uc_reset)
        if (isShowBottomReset) {
            findViewById<TextView>(R.id.uc_tv_pattern_reset).visibility = View.VISIBLE
        } else
            findViewById<TextView>(R.id.uc_tv_pattern_reset).visibility = View.GONE

    }

    override fun onClick(v: View?) {

        if (v?.id == R.id.title_image_left || v?.id == R.id.title_text_left) {
            // Back from the title returns no data intent, which marks that no pattern was set.
            setResult(CertifyConstance.RESULT_PASSWORD_RESULT_CODE, null)
            finish();
        }
        if (v?.id == R.id.title_image_right || v?.id == R.id.title_text_right) {
            resetOrSkip()
        }
    }


    /**
     * With the skip title the screen closes with no data; otherwise it only clears the pattern so
     * the user can draw again.
     */
    fun resetOrSkip() {
        if (isShowSkipTitle) {
            setResult(CertifyConstance.RESULT_PASSWORD_RESULT_CODE, null)
            finish();
        } else
            findViewById<PatternSetView>(R.id.patternsettingview).resetPattern()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_gesture_setting)
    }


}
