package com.velvara.lock.gesture.patternlocker

/**
 * One of the nine cells: its centre and radius in view coordinates.
 */
class Cell(val x: Float, val y: Float, val radius: Float) {

    fun contains(touchX: Float, touchY: Float): Boolean {
        val dx = touchX - x
        val dy = touchY - y
        return dx * dx + dy * dy <= radius * radius
    }
}
