/*
 * Drives AudioFragment, shown as a dialog, through recording and playback, with the fragment's
 * package instrumented. feedMicrophone installs a ShadowAudioRecord source that yields a fixed
 * tone. show creates the dialog with one path argument and a listener that stores what it hands on
 * in recorded. touch presses iv_record and idle advances the main looper's clock. The recording
 * tests hold the press until the fed samples are all read, release after a chosen time, and then
 * inspect the labels, the toast, the written file and whether the dialog is still added.
 */
package com.talberel.mediachoose.ui.AudioFragment

import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talberel.mediachoose.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.locks.LockSupport
import kotlin.math.sin

// instrumented, so that the fragment's System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = ["com.talberel.mediachoose"])
@RunWith(RobolectricTestRunner::class)
class AudioFragmentTest {

    /**
     * Stays null until the listener fires; it then holds the path and the whole seconds handed on.
     */
    private var recorded: Pair<String?, Int>? = null

    /** The microphone: 2 s of a 440 Hz tone at 16 kHz, then silence without samples. */
    @Volatile
    private var fedSamples = 0

    private fun feedMicrophone() {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Each read gives up to the samples left below 32000, so once the tone is fed
                    // every read returns 0.
                    val n = minOf(size, 32000 - fedSamples)
                    for (i in 0 until n) {
                        // Counting from fedSamples keeps the wave continuous across reads; e.g.
                        // sample 10 is 8000·sin(2π·440·10/16000) ≈ 7901, within the range of a
                        // short.
                        data[offset + i] = (8000 * sin(2 * Math.PI * 440 * (fedSamples + i) / 16000)).toInt().toShort()
                    }
                    // Updated on the thread that reads the microphone and polled by the test
                    // thread, hence the volatile field.
                    fedSamples += n
                    return n
                }
            }
        }
    }

    @After
    fun tearDown() {
        // The source is set statically on ShadowAudioRecord, so it is cleared after each test.
        ShadowAudioRecord.clearSource()
    }

    private fun show(key: String, value: String): AudioFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AudioFragment()
        fragment.arguments = Bundle().apply { putString(key, value) }
        fragment.listener = object : AudioFragment.OnAudioRecordedListener {
            override fun onAudioRecorded(filePath: String?, duration: Int) {
                recorded = filePath to duration
            }
        }
        fragment.show(activity.supportFragmentManager, "audio")
        idle()
        return fragment
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun touch(view: View, action: Int) {
        view.findViewById<View>(R.id.iv_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
    }

    /** Holds iv_record until the recorder has reported its file and the whole feed is read. */
    private fun pressUntilRecording(view: View) {
        touch(view, MotionEvent.ACTION_DOWN)
        idle(300)
        val deadline = System.nanoTime() + 10_000_000_000L
        // Waits in real time, because the samples are read off the main thread. It polls until the
        // label shows 0:00 and all 32000 samples are gone, for at most 10 s, idling the looper
        // every 10 ms.
        while ((view.text(R.id.tv_record_time) != "0:00" || fedSamples < 32000) && System.nanoTime() < deadline) {
            LockSupport.parkNanos(10_000_000)
            idle()
        }
        assertEquals("0:00", view.text(R.id.tv_record_time))
    }

    private fun recordDir() = File(Environment.getExternalStorageDirectory(), "com.talberel.pluginContainer/Voice")

    @Test
    fun holdingTwoSecondsRecordsMp3AndCompleteHandsItOn() {
        feedMicrophone()
        val fragment = show("RECORD_PATH", "/Voice")
        val view = fragment.requireView()
        pressUntilRecording(view)
        // 2.1 s on the looper clock after the 0:00 reading shows as 0:02.
        idle(2100)
        assertEquals("0:02", view.text(R.id.tv_record_time))
        touch(view, MotionEvent.ACTION_UP)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_play).visibility)
        assertEquals("0:02", view.text(R.id.tv_play_time))

        view.findViewById<View>(R.id.tv_complete).performClick()
        idle()
        val (path, seconds) = recorded!!
        assertEquals(2, seconds)
        val file = File(path!!)
        assertEquals(recordDir(), file.parentFile)
        val bytes = file.readBytes()
        // MPEG audio frame sync, then about 2 s at 32 kbit/s
        assertEquals(0xFF, bytes[0].toInt() and 0xFF)
        assertEquals(0xE0, bytes[1].toInt() and 0xE0)
        // 32 kbit/s is 4000 bytes a second, so 2 s is about 8000 bytes, the middle of this range.
        assertTrue(bytes.size in 7000..10000)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun releaseWithinOneSecondDeletesTheTake() {
        feedMicrophone()
        val fragment = show("RECORD_PATH", "/Voice")
        val view = fragment.requireView()
        pressUntilRecording(view)
        // 500 ms is under the one-second minimum, so release shows the too-short toast and deletes
        // the file.
        idle(500)
        touch(view, MotionEvent.ACTION_UP)
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast())
        assertTrue(recordDir().listFiles().isNullOrEmpty())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_record).visibility)
        view.findViewById<View>(R.id.tv_complete).performClick()
        idle()
        assertNull(recorded)
    }

    @Test
    fun closingWhileRecordingStopsTheRecorder() {
        feedMicrophone()
        val fragment = show("RECORD_PATH", "/Voice")
        pressUntilRecording(fragment.requireView())
        fragment.requireDialog().cancel()
        idle()
        assertFalse(fragment.isAdded)
        // Cancelling must also end the thread named Mp3Recorder.
        assertFalse(Thread.getAllStackTraces().keys.any { it.name == "Mp3Recorder" })
    }

    @Test
    fun playModePlaysPausesAndCompletes() {
        val file = File.createTempFile("voice", ".mp3")
        // Gives the empty temp file a 3000 ms duration with no preparation delay, so the player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val fragment = show("PLAY_PATH", file.path)
        val view = fragment.requireView()
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.iv_record).visibility)
        assertEquals("点击播放", view.text(R.id.tv_state))

        val play = view.findViewById<View>(R.id.iv_play)
        play.performClick()
        idle(1000)
        assertEquals("点击暂停", view.text(R.id.tv_state))
        val seekBar = view.findViewById<SeekBar>(R.id.seekbar_progress)
        assertEquals(3000, seekBar.max)
        val progress = seekBar.progress
        // One second of looper time moves the seek bar, whose max is the duration in ms, to about
        // 1000.
        assertTrue(progress in 800..1000)
        play.performClick()
        idle(1000)
        assertEquals("点击播放", view.text(R.id.tv_state))
        assertEquals(progress, seekBar.progress)
        play.performClick()
        // 1000 ms played plus 2500 ms passes the 3000 ms end.
        idle(2500)
        // played to the end: back to the start
        assertEquals("点击播放", view.text(R.id.tv_state))
        assertEquals(0, seekBar.progress)

        view.findViewById<View>(R.id.tv_complete).performClick()
        idle()
        // Play mode hands on the played path with 0 as the duration.
        assertEquals(file.path to 0, recorded)
    }

    @Test
    fun missingPlayFileToastsAndDismisses() {
        val fragment = show("PLAY_PATH", "/no/such/voice.mp3")
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        assertFalse(fragment.isAdded)
    }
}
