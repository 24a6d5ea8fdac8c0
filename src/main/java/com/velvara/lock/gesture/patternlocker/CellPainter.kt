/*
 * Draws each cell as two concentric circles in the style decorator's selected or normal colour.
 * One filled, antialiased Paint is reused across calls.
 */
package com.velvara.lock.gesture.patternlocker

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

/**
 * This class handles the visual rendering of cells
 */
class CellPainter(private val styleDecorator: StyleDecorator) : CellRenderer {
    private val paint: Paint = Paint()

    val selectedColor: Int
        @ColorInt
        get() = styleDecorator.selectedColor

    val normalColor: Int
        @ColorInt
        get() = styleDecorator.normalColor

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
    }

    @ColorInt
    private fun pickColor(selected: Boolean): Int {
        return if (selected) selectedColor else normalColor
    }

    override fun drawCell(canvas: Canvas, cell: Cell, selected: Boolean) {
        val save = canvas.save()
        // ANDing keeps the RGB bits and caps the alpha byte, so an opaque 0xFF2196F3 becomes
        // 0x432196F3 for a translucent outer circle.
        paint.color = pickColor(selected) and 0x43ffffff
        canvas.drawCircle(cell.x, cell.y, cell.radius, paint)
        paint.color = pickColor(selected)
        // The inner dot uses the full colour at a third of the cell radius.
        canvas.drawCircle(cell.x, cell.y, cell.radius / 3, paint)
        canvas.restoreToCount(save)
    }
}
