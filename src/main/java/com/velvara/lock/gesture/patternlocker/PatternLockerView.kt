/*
 * A square view split into a 3x3 grid. Touch events feed trackTo, which appends each unused cell
 * the finger enters, and onDraw renders the cells and the connecting line from that state.
 * Listener callbacks come in order: cleared and started on touch down, progress on each new cell,
 * and complete on a lift with a non-empty pattern; a cancel or an empty lift reports cleared
 * instead. The cell list is rebuilt on every size change.
 */
package com.velvara.lock.gesture.patternlocker

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.talberel.pluginContainer.R

/**
 * 3x3 pattern lock: cells drawn by a CellRenderer, the line by a PatternPathDrawer. A touch
 * collects, in order, the indices (0..8, row by row) of the cells it passes through.
 */
class PatternLockerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var listener: PatternLockerListener? = null

    private val cellRenderer: CellRenderer = CellPainter(
        StyleDecorator(
            ContextCompat.getColor(context, R.color.unlock_cell_normal),
            ContextCompat.getColor(context, R.color.unlock_cell_selected)
        )
    )
    /**
     * Line width is 3 dp: density × 3, so 3 px at density 1 and 9 px at density 3.
     */
    private val pathDrawer: PatternPathDrawer = LinePathDrawer(
        ContextCompat.getColor(context, R.color.unlock_cell_selected),
        ContextCompat.getColor(context, R.color.unlock_cell_error),
        resources.displayMetrics.density * 3
    )
    private val cells = ArrayList<Cell>(9)
    /**
     * Cell indices in the order they were entered, each at most once, because trackTo skips
     * indices already present.
     */
    private val pattern = ArrayList<Int>()
    /**
     * The last touch point; the line ends here only while isTracking is true.
     */
    private var patternX = 0f
    private var patternY = 0f
    private var isTracking = false
    private var isError = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the smaller of the two default sizes, so the view is square; for example, 1080 ×
        // 1500 becomes 1080 × 1080.
        val size = Math.min(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Cell i sits in column i % 3 and row i / 3. For w = h = 900, cell 5 is centred at (750,
        // 450) with radius min(300, 300) / 3 = 100. The circles are a third of the spacing wide,
        // so they never overlap.
        val cellWidth = w / 3f
        val cellHeight = h / 3f
        // Clearing first keeps the list at nine cells after repeated size changes.
        cells.clear()
        for (i in 0 until 9) {
            cells.add(Cell((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight,
                Math.min(cellWidth, cellHeight) / 3))
        }
    }

    /** Marks the drawn pattern as wrong until the next touch or clear. */
    fun showError() {
        isError = true
        invalidate()
    }

    fun clearPattern() {
        pattern.clear()
        isTracking = false
        isError = false
        invalidate()
        listener?.onPatternCleared(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch drops the previous pattern and error mark, reports cleared, and then
                // reports started.
                clearPattern()
                isTracking = true
                listener?.onPatternStarted(this)
                trackTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Replays the batched samples in order before the current one, so a fast swipe
                // still enters every cell it crossed between frames.
                for (i in 0 until event.historySize) {
                    trackTo(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                trackTo(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                // Tracking ends before the listener runs, so the next draw ends the line at the
                // last cell. The listener gets a copy, so later clears do not change what it
                // holds.
                isTracking = false
                LogConfig.log("PatternLockerView", "pattern $pattern")
                // A lift that entered no cell is reported as cleared, not as complete.
                if (pattern.isEmpty()) {
                    clearPattern()
                } else {
                    invalidate()
                    listener?.onPatternComplete(this, ArrayList(pattern))
                }
            }
            MotionEvent.ACTION_CANCEL -> clearPattern()
        }
        // Returns true for every event while the view is enabled, so the view keeps receiving the
        // rest of the gesture.
        return true
    }

    private fun trackTo(x: Float, y: Float) {
        patternX = x
        patternY = y
        // The loop stops after the first match, so at most one cell is added per touch point.
        for (i in cells.indices) {
            if (!pattern.contains(i) && cells[i].contains(x, y)) {
                pattern.add(i)
                listener?.onPatternProgress(this, ArrayList(pattern))
                break
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in cells.indices) {
            cellRenderer.drawCell(canvas, cells[i], pattern.contains(i))
        }
        // The line ends at the finger while drawing and at the last cell's centre after the lift.
        if (pattern.isNotEmpty()) {
            val last = cells[pattern[pattern.size - 1]]
            pathDrawer.drawPath(canvas, pattern, cells,
                if (isTracking) patternX else last.x, if (isTracking) patternY else last.y, isError)
        }
    }
}
