/*
 * Progress bar that animates progress changes: on API 24 and later it uses the platform's animated
 * setProgress, otherwise a 300 ms decelerating ValueAnimator. Repeated requests for the same value
 * are skipped, a new request cancels the running animator, and detaching cancels it too.
 */
package com.talberel.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

/**
 * 兼容动画进度条
 */
class AnimatorCompatProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null
    /**
     * Last value passed to setAnimProgress, not the displayed progress; starting at -1 lets a
     * first call with any non-negative value proceed.
     */
    private var lastProgress = -1

    private fun cancelAnimation() {
        animator?.takeIf { it.isRunning }?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
    }

    /**
     * Built once and shared by every animator this bar creates; each frame writes the animated Int
     * into progress.
     */
    private val updateListener: ValueAnimator.AnimatorUpdateListener by lazy {
        ValueAnimator.AnimatorUpdateListener { animator ->
            progress = animator.animatedValue as Int
        }
    }

    /**
     * 设置动画进度
     * @param progress 进度
     */
    fun setAnimProgress(progress: Int) {
        // 防止相同进度执行
        if (lastProgress == progress) return
        else lastProgress = progress
        // sdk >= 24, 直接调用setProgress(int, boolean)方法, 显示动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(progress, true)
        } else {
            // 取消之前的动画
            cancelAnimation()
            // 设置动画
            animator = ValueAnimator.ofInt(this.progress, progress).run {
                // Animates from the current value. For example, 40 then 60 runs 40 to 60 over
                // 300 ms.
                duration = 300
                this.interpolator = AnimatorCompatProgressBar.interpolator
                addUpdateListener(updateListener)
                this
            }
            animator?.start()
        }
    }

    companion object {
        private val interpolator = DecelerateInterpolator()
    }
}
