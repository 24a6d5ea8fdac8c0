/*
 * ViewPager whose swiping stays off until setScrollable(true); while off, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches and leaves them to its
 * children and parents.
 */
package com.talberel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    /**
     * Starts as false, so a new pager ignores swipes.
     */
    private var scrollable: Boolean = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 根据开关判断是否允许滑动
        return if (!scrollable) false
        else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // 根据开关判断是否允许触摸
        return if (!scrollable) false
        else super.onTouchEvent(ev)
    }

    /**
     * @param scrollable 是否允许滑动
     */
    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }
}
