/*
 * Callbacks reporting a PatternLockerView's pattern starting, progressing, completing and
 * clearing, with patterns given as integer lists.
 */
package com.velvara.lock.gesture.patternlocker

interface PatternLockerListener {
    fun onPatternStarted(view: PatternLockerView)
    fun onPatternProgress(view: PatternLockerView, pattern: List<Int>)
    fun onPatternComplete(view: PatternLockerView, pattern: List<Int>)
    fun onPatternCleared(view: PatternLockerView)
}
