package com.velvara.lock.gesture.patternlocker

import android.graphics.Canvas

/**
 * Draws a single cell onto canvas, styled by whether the pattern passes through it.
 */
interface CellRenderer {
    fun drawCell(canvas: Canvas, cell: Cell, selected: Boolean)
}
