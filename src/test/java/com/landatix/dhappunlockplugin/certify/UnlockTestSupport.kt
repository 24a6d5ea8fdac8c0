package com.landatix.dhappunlockplugin.certify

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velvara.lock.gesture.patternlocker.PatternLockerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An activity that starts the unlock screens, as the app's own screens do. */
fun hostActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Draws [cells] (0..8, row by row) on the pattern view inside [patternView] with touch events. */
fun drawPattern(patternView: ViewGroup, vararg cells: Int) {
    val locker = patternView.getChildAt(1) as PatternLockerView
    assertTrue("pattern view laid out", locker.width > 0)
    val cellWidth = locker.width / 3f
    val cellHeight = locker.height / 3f
    fun touch(action: Int, cell: Int) {
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action,
            (cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight, 0)
        locker.dispatchTouchEvent(event)
        event.recycle()
    }
    touch(MotionEvent.ACTION_DOWN, cells[0])
    for (cell in cells.drop(1)) {
        touch(MotionEvent.ACTION_MOVE, cell)
    }
    touch(MotionEvent.ACTION_UP, cells.last())
}

/** The tip line shown above the pattern. */
fun tipOf(patternView: ViewGroup): String = (patternView.getChildAt(0) as TextView).text.toString()
