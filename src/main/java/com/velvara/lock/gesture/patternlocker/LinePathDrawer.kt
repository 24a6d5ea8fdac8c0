/*
 * Builds one path through the centre of each cell in pattern order, extends it to a given end
 * point, and strokes it with round joins and caps in the normal or the error colour. The Paint and
 * Path are reused on every call.
 */
package com.velvara.lock.gesture.patternlocker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.ColorInt

/**
 * Draws the pattern as one line through its cells, ending at the finger.
 */
class LinePathDrawer(@ColorInt private val lineColor: Int, @ColorInt private val errorColor: Int,
                     strokeWidth: Float) : PatternPathDrawer {

    private val paint = Paint()
    private val path = Path()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = strokeWidth
    }

    override fun drawPath(canvas: Canvas, pattern: List<Int>, patternCells: List<Cell>,
                          patternX: Float, patternY: Float, error: Boolean) {
        // An empty pattern draws nothing; pattern[0] would throw here.
        if (pattern.isEmpty()) {
            return
        }
        // Clears the previous frame's segments before new ones are added.
        path.reset()
        val first = patternCells[pattern[0]]
        path.moveTo(first.x, first.y)
        for (i in 1 until pattern.size) {
            val cell = patternCells[pattern[i]]
            path.lineTo(cell.x, cell.y)
        }
        // The caller passes the finger position while tracking and the last cell's centre
        // otherwise.
        path.lineTo(patternX, patternY)
        paint.color = if (error) errorColor else lineColor
        canvas.drawPath(path, paint)
    }
}
