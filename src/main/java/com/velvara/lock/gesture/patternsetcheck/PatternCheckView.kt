/*
 * Puts a tip line above a PatternLockerView and listens to it. Each completed pattern is joined
 * into a digit string and compared with the stored one. A match reports success at once. A
 * mismatch puts the grid into error mode, counts down the remaining tries, updates the tip, and
 * reports failure when none are left.
 */
package com.velvara.lock.gesture.patternsetcheck

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talberel.pluginContainer.R
import com.velvara.lock.gesture.patternlocker.PatternLockerListener
import com.velvara.lock.gesture.patternlocker.PatternLockerView

/**
 * 验证手势：与设置的手势一致时回调 onCheck(true)，错误次数用完时回调 onCheck(false)
 */
class PatternCheckView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), PatternLockerListener {

    interface OnCheckListener {
        fun onCheck(isSuccess: Boolean)
    }

    companion object {
        /** 可尝试次数 */
        const val MAX_TRY_TIMES = 5
    }

    private val tipView = TextView(context)
    private val lockerView = PatternLockerView(context)
    private var checkListener: OnCheckListener? = null
    private var gesturePswd: String? = null
    /**
     * Set to MAX_TRY_TIMES once and never restored here, so tries are counted over the whole life
     * of this view.
     */
    private var remainTimes = MAX_TRY_TIMES

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        tipView.setText(R.string.uc_pattern_check)
        tipView.setTextColor(ContextCompat.getColor(context, R.color.unlock_tip_text))
        addView(tipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(lockerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        lockerView.listener = this
    }

    fun setGesturePswd(gesturePswd: String?) {
        this.gesturePswd = gesturePswd
    }

    fun setCheckListener(checkListener: OnCheckListener) {
        this.checkListener = checkListener
    }

    override fun onPatternStarted(view: PatternLockerView) {}

    override fun onPatternProgress(view: PatternLockerView, pattern: List<Int>) {}

    override fun onPatternComplete(view: PatternLockerView, pattern: List<Int>) {
        // For example, cells 0, 1, 2, 5 become "0125". Indices are single digits 0..8, so the
        // string maps back to one pattern. A null stored gesture never matches.
        if (pattern.joinToString("") == gesturePswd) {
            checkListener?.onCheck(true)
            return
        }
        view.showError()
        // With five tries, the fourth miss shows 1 remaining and the fifth reports false. Further
        // misses keep reporting false.
        remainTimes--
        if (remainTimes > 0) {
            tipView.text = context.getString(R.string.uc_pattern_wrong, remainTimes)
        } else {
            tipView.setText(R.string.uc_pattern_no_times)
            checkListener?.onCheck(false)
        }
    }

    override fun onPatternCleared(view: PatternLockerView) {}
}
