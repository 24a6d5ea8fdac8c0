package com.velvara.lock.gesture.patternlocker

import androidx.annotation.ColorInt

/**
 * Colours of a cell when not selected and when selected.
 */
class StyleDecorator(@ColorInt val normalColor: Int, @ColorInt val selectedColor: Int)
