/*
 * Contract for drawing a single Cell onto a canvas.
 */
package com.velvara.lock.gesture.patternlocker

import android.graphics.Canvas

interface CellDrawer {
    fun drawCell(canvas: Canvas, cell: Cell)
}
