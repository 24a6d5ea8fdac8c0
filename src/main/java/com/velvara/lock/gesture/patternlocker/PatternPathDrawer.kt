/*
 * Contract for drawing a pattern path over cells, with a point and an error flag.
 */
package com.velvara.lock.gesture.patternlocker

import android.graphics.Canvas

interface PatternPathDrawer {
    fun drawPath(canvas: Canvas, pattern: List<Int>, patternCells: List<Cell>,
                 patternX: Float, patternY: Float, error: Boolean)
}
