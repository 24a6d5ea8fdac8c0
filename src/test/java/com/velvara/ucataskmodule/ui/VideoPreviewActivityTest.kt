/*
 * Opens VideoPreviewActivity with a FILE_PATH extra and inspects its VideoView through
 * Robolectric's ShadowVideoView, which plays nothing but records the path and the listeners the
 * activity sets. The tests fire those listeners by hand to follow how the activity reacts: it
 * starts once prepared and seeks back to 0 on completion. A path is set only for a file that
 * exists or for an https URL.
 */
package com.velvara.ucataskmodule.ui

import android.content.Intent
import android.widget.VideoView
import com.talberel.mediachoose.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {

    private fun open(path: String): VideoPreviewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity::class.java)
            .putExtra("FILE_PATH", path)
        return Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun localFileStartsWhenPreparedAndRewindsOnCompletion() {
        val file = File.createTempFile("video", ".mp4")
        val activity = open(file.path)
        val video = activity.findViewById<VideoView>(R.id.vv_video)
        val shadow = shadowOf(video)
        assertEquals(file.path, shadow.videoPath)
        shadow.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)
        video.seekTo(2000)
        // The position is 2000 before completion, so reading 0 after it shows that the activity
        // rewound.
        shadow.onCompletionListener.onCompletion(null)
        assertEquals(0, video.currentPosition)

        activity.findViewById<android.view.View>(R.id.img_video_close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun httpUrlPlaysAndMissingFileDoesNot() {
        val url = "https://127.0.0.1/clip.mp4"
        assertEquals(url, shadowOf(open(url).findViewById<VideoView>(R.id.vv_video)).videoPath)
        // A local path that does not exist leaves the video path unset.
        assertNull(shadowOf(open("/no/such/clip.mp4").findViewById<VideoView>(R.id.vv_video)).videoPath)
    }
}
