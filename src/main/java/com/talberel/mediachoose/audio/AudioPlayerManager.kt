package com.talberel.mediachoose.audio

import android.media.MediaPlayer
import android.util.Log

/**
 * Plays one audio file at a time with MediaPlayer. Starting a new file stops the one before.
 * Callbacks come on the thread that called play (the main thread).
 */
class AudioPlayerManager private constructor() {

    interface PlayerCallback {
        fun onError()

        // 播放完成
        fun onFinish()

        // 准备完成, duration in ms
        fun onPrepare(duration: Int)

        // 开始播放
        fun onStart()
    }

    private var player: MediaPlayer? = null

    fun play(path: String, callback: PlayerCallback) {
        stop()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setOnPreparedListener { mp ->
            callback.onPrepare(mp.duration)
            mp.start()
            callback.onStart()
        }
        mediaPlayer.setOnCompletionListener {
            stop()
            callback.onFinish()
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            Log.e(TAG, "play error $what/$extra")
            stop()
            callback.onError()
            true
        }
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "play $path", e)
            stop()
            callback.onError()
        }
    }

    fun pause() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    fun resume() {
        player?.start()
    }

    fun stop() {
        player?.release()
        player = null
    }

    /**
     * The play position in ms, 0 when nothing is playing.
     */
    fun getCurrentPosition(): Int {
        return player?.currentPosition ?: 0
    }

    companion object {
        private val TAG = AudioPlayerManager::class.java.name
        private val instance = AudioPlayerManager()

        @JvmStatic
        fun getInstance(): AudioPlayerManager = instance
    }
}
