/*
 * Plays one video full screen from a path passed in the FILE_PATH intent extra, with a media
 * controller and a close button that finishes the activity. initData picks the source, playVideo
 * sets up the VideoView, and onDestroy stops playback.
 */
package com.velvara.ucataskmodule.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import com.talberel.base.BaseActivity
import com.talberel.mediachoose.util.FileUtils
import com.talberel.mediachoose.R

import java.io.File

class VideoPreviewActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private val TAG = VideoPreviewActivity::class.java.name
        private var extraFilePath = "FILE_PATH"
    }

    private lateinit var filePath: String
    override fun initView() {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_video_preview)
    }

    override fun initData() {
        if (intent != null) {
            filePath = intent.getSerializableExtra(extraFilePath) as String
        }
        // An existing local file takes priority; the early return skips the URL check below.
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            if (FileUtils.isFileExists(file)) {
                playVideo(filePath)
                return
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            // A path that is not an existing file plays only when it starts with http, in which
            // case it is streamed; any other path leaves the view empty.
            if (filePath.startsWith("http")) {
                playVideo(filePath)
            }
        }
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.img_video_close).setOnClickListener(this)
    }

    override fun onClick(v: View) {
       if (v.id == R.id.img_video_close){
           finish()
       }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.vv_video).stopPlayback()
    }



    /**
     * 播放视频
     * @param path 视频路径
     */
    private fun playVideo(path: String) {
        // Skipped once the activity is finishing, so no playback is set up on a closing screen.
        if (isFinishing) return
        findViewById<VideoView>(R.id.vv_video).setVideoPath(path)

        val mediaController = MediaController(this);
        findViewById<VideoView>(R.id.vv_video).setMediaController(mediaController)
        // Playback starts only once the video is prepared, and on completion it seeks back to the
        // start without playing again.
        findViewById<VideoView>(R.id.vv_video).setOnPreparedListener { mp ->
            findViewById<VideoView>(R.id.vv_video).start()
        }
        findViewById<VideoView>(R.id.vv_video).setOnCompletionListener { mp ->
            findViewById<VideoView>(R.id.vv_video).seekTo(0)
        }
    }
}
