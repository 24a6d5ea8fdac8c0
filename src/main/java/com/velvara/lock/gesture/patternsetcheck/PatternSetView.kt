/*
 * Puts a tip line above a PatternLockerView and runs a two-step flow as its listener: the first
 * valid drawing is remembered, and the next one is compared with it. A drawing that is too short,
 * or a mismatch, shows an error tip and stays on the current step. When autoReset is on, every
 * completion that does not succeed clears the grid one second later, unless a new touch cancels
 * that first.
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
 * 设置手势：绘制一次，再绘制一次确认，两次一致时回调 onPatternSet
 */
class PatternSetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), PatternLockerListener {

    interface OnPatternSetListener {
        fun onPatternSet(pwd: String)
    }

    companion object {
        /** 至少连接的点数 */
        const val MIN_CELL_COUNT = 4
        /**
         * Delay in milliseconds before the grid clears after an intermediate or failed drawing.
         */
        private const val RESET_DELAY = 1000L
    }

    private val tipView = TextView(context)
    private val lockerView = PatternLockerView(context)
    private var listener: OnPatternSetListener? = null
    private var autoReset = true
    /** 第一次绘制的图案，等待确认 */
    private var firstPattern: String? = null
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending clear.
     */
    private val resetRunnable = Runnable { lockerView.clearPattern() }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        tipView.setText(R.string.uc_pattern_draw)
        tipView.setTextColor(ContextCompat.getColor(context, R.color.unlock_tip_text))
        addView(tipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(lockerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        lockerView.listener = this
    }

    /** 绘制完成后是否自动清除图案 */
    fun setAutoReset(autoReset: Boolean) {
        this.autoReset = autoReset
    }

    fun setListener(listener: OnPatternSetListener) {
        this.listener = listener
    }

    /** 重新开始设置 */
    fun resetPattern() {
        // Drops any pending clear so it cannot later wipe a drawing begun after the reset.
        removeCallbacks(resetRunnable)
        firstPattern = null
        tipView.setText(R.string.uc_pattern_draw)
        lockerView.clearPattern()
    }

    override fun onPatternStarted(view: PatternLockerView) {
        // A new drawing cancels the pending clear, so the grid is not wiped while the finger is
        // moving.
        removeCallbacks(resetRunnable)
    }

    override fun onPatternProgress(view: PatternLockerView, pattern: List<Int>) {}

    override fun onPatternComplete(view: PatternLockerView, pattern: List<Int>) {
        val pwd = pattern.joinToString("")
        when {
            // Length is checked first, so a drawing with fewer than four cells never becomes
            // firstPattern and is never compared with it.
            pattern.size < MIN_CELL_COUNT -> {
                tipView.text = context.getString(R.string.uc_pattern_too_short, MIN_CELL_COUNT)
                view.showError()
            }
            firstPattern == null -> {
                firstPattern = pwd
                tipView.setText(R.string.uc_pattern_confirm)
            }
            // Success returns before the delayed clear is posted, so the matched drawing stays on
            // screen.
            firstPattern == pwd -> {
                listener?.onPatternSet(pwd)
                return
            }
            else -> {
                // firstPattern is kept, so the next drawing is compared with the same first
                // drawing again.
                tipView.setText(R.string.uc_pattern_mismatch)
                view.showError()
            }
        }
        if (autoReset) {
            postDelayed(resetRunnable, RESET_DELAY)
        }
    }

    override fun onPatternCleared(view: PatternLockerView) {}
}
