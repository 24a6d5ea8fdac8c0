/*
 * A dialog pinned to the bottom of the screen that records an MP3 while the user holds a button,
 * or plays back an existing file whose path comes in the arguments. On touch down,
 * startRecordRunnable starts the shared Mp3Recorder after 300 ms and sets PREPARE. The recorder's
 * onFileCreated callback then moves to RUN and starts a once-a-second tick through
 * AudioFragmentHandler. Release or the 60 s limit goes through stopRecord, which throws away clips
 * under one second or switches to the playback layout. Playback uses the AudioPlayerManager
 * singleton with a 100 ms tick that playFinished stops, and Complete passes filePath and
 * recordDuration to listener.
 */
package com.talberel.mediachoose.ui.AudioFragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.talberel.mediachoose.R
import com.talberel.mediachoose.audio.AudioPlayerManager
import com.talberel.mediachoose.audio.Mp3Recorder
import com.talberel.mediachoose.util.FileUtils
import java.io.File
import java.lang.ref.WeakReference

class AudioFragment : DialogFragment(), View.OnClickListener, Mp3Recorder.RecordCallback {


    /**
     * Moves IDLE to PREPARE when the delayed runnable starts the recorder, then to RUN only when
     * onFileCreated confirms a file. It returns to IDLE through stopRecord or onDestroyView.
     */
    enum class RecordState {
        // 空闲状态
        STATE_RECORD_IDLE,

        // 录音初始化
        STATE_RECORD_PREPARE,

        // 录音中
        STATE_RECORD_RUN
    }

    /**
     * Set to RUN by the player's onStart or by resumeAudio, to PAUSE by pauseAudio, and back to
     * IDLE by onFinish or onError.
     */
    enum class PlayState {
        // 空闲状态
        STATE_PLAY_IDLE,
        // 播放状态
        STATE_PLAY_RUN,
        // 播放暂停
        STATE_PLAY_PAUSE
    }

    /**
     * Assigned only in initData, after the arguments check. The start runnable, stopRecord,
     * onDestroyView and the recorder callbacks all use it.
     */
    private lateinit var recordManager: Mp3Recorder
    /**
     * Directory handed to the recorder; it is set only in record mode.
     */
    private var recordDir: String? = null
    /**
     * Empty means there is no clip. setPlayView or onFileCreated sets it and resetView clears it.
     * Its emptiness decides the layout in setRecordView and whether Complete notifies the
     * listener.
     */
    private var filePath = ""

    private var recordState = RecordState.STATE_RECORD_IDLE
    private var playState = PlayState.STATE_PLAY_IDLE
    /**
     * Wall-clock millis taken when onFileCreated enters RUN. Elapsed time, the 60 s limit and the
     * 1 s minimum are all measured from it.
     */
    private var recordStartTime: Long = 0
    /**
     * Whole seconds, capped at 60 by refreshView. It is only computed after a recording, so in
     * play mode it stays 0.
     */
    private var recordDuration = 0
    var listener: OnAudioRecordedListener? = null
    /**
     * Read by AudioFragmentHandler so that queued ticks are dropped once the view is gone.
     */
    private var viewDestroyed = false
    /**
     * While false, handlePlayChange keeps rescheduling itself. Pause, finish and error set it true
     * to end the loop, and startPlayDurationChange clears it.
     */
    private var playFinished = false

    /**
     * Built during construction and holds only a weak reference back to this fragment.
     */
    private val handler: AudioFragmentHandler = AudioFragmentHandler(this)
    /**
     * Runs 300 ms after touch down. If the finger lifts sooner, handleUpByRecordState removes it
     * and the recorder never starts. After start the state is only PREPARE, because onFileCreated
     * expects PREPARE before it accepts the file.
     */
    private val startRecordRunnable: Runnable = Runnable {
        requireView().findViewById<TextView>(R.id.tv_record_time).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_record)
            .setImageResource(R.drawable.uc_icon_audio_record_press)
        requireView().findViewById<TextView>(R.id.tv_state)
            .text = getString(R.string.uc_audio_release_end)
        recordManager.start(recordDir)
        recordState = RecordState.STATE_RECORD_PREPARE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-title feature must be requested before the dialog gets its content view, which
        // happens as soon as the fragment's view is made. Requesting it after content is set throws.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * The window comes from the dialog made in onCreateDialog; it is set to bottom gravity, a
     * transparent background and full width. initData and setListener call requireView, which
     * works here because onCreateView has already run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val window: Window = dialog!!.window!!
        super.onActivityCreated(savedInstanceState)
        val params: WindowManager.LayoutParams = window.attributes
        params.gravity = Gravity.BOTTOM // 底部显示
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initData()
        setListener()
    }

    /**
     * Picks the mode from the arguments. A non-empty PLAY_PATH means play mode, and the file must
     * exist. Otherwise it is record mode and recordDir is the external storage root plus the
     * package name plus RECORD_PATH, or plus "/Audio". RECORD_PATH is appended with no separator,
     * so "/Voice" with package com.x gives <root>/com.x/Voice.
     */
    private fun initData() {
        if (arguments != null) {
            if (!TextUtils.isEmpty(arguments!!.getString(PLAY_PATH_KEY))) {
                if (!File(arguments!!.getString(PLAY_PATH_KEY)).exists()) {
                    // The file is missing, so the dialog closes with an error toast and no view or
                    // recorder setup follows.
                    dismiss()
                    Toast.makeText(activity, R.string.task_tip_param_error, Toast.LENGTH_SHORT).show()
                    return
                }
                val playPath: String? = arguments!!.getString(PLAY_PATH_KEY)
                if (playPath != null) {
                    setPlayView(playPath)
                }
            } else {
                recordDir = if (!TextUtils.isEmpty(arguments!!.getString(RECORD_PATH_KEY))) {
                    (Environment.getExternalStorageDirectory().toString() + File.separator
                            + activity!!.packageName + arguments!!.getString(RECORD_PATH_KEY))
                } else {
                    Environment.getExternalStorageDirectory().toString() + File.separator + activity!!.packageName + "/Audio"
                }
                setRecordView()
            }
        } else {
            return
        }
        // The seekbar only shows progress; the user cannot drag it.
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).isEnabled = false
        recordManager = Mp3Recorder.getInstance()
        // Registers this fragment on the shared recorder, so onFileCreated and onRecordError
        // arrive here.
        recordManager.setCallback(this)
    }

    private fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_reset).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_record)
            .setOnTouchListener(object : View.OnTouchListener {
                // Returning true consumes the whole gesture, which is what lets UP and CANCEL
                // reach this listener after DOWN.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> requireView().findViewById<ImageView>(R.id.iv_record)
                            .postDelayed(
                                startRecordRunnable,
                                300
                            ) // 延时开始
                        // Lifting or cancelling the gesture removes a pending start and ends
                        // whatever state recording has reached.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleUpByRecordState()
                    }
                    return true
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(activity).inflate(R.layout.fragment_audio, container)
    }

    /**
     * viewDestroyed makes the handler drop queued ticks, which would otherwise call requireView on
     * a destroyed view. A running recording is stopped, so the microphone is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
        if (playState != PlayState.STATE_PLAY_IDLE) {
            AudioPlayerManager.getInstance().stop()
        }
        if (recordState == RecordState.STATE_RECORD_RUN) {
            recordManager.stop()
        }
        recordState = RecordState.STATE_RECORD_IDLE
    }

    /**
     * Every button is ignored while recordState is RUN, so a recording can only end by release, by
     * the 60 s limit or by the view being destroyed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> if (recordState != RecordState.STATE_RECORD_RUN) {
                dismiss()
                if (playState != PlayState.STATE_PLAY_IDLE) {
                    AudioPlayerManager.getInstance().stop()
                }
            }
            // Dismisses and stops playback first. The listener gets a call only if a clip path is
            // held; after a reset it gets none.
            R.id.tv_complete -> if (recordState != RecordState.STATE_RECORD_RUN) {
                dismiss()
                if (playState != PlayState.STATE_PLAY_IDLE) {
                    AudioPlayerManager.getInstance().stop()
                }
                if (listener != null && !TextUtils.isEmpty(filePath)) {
                    listener!!.onAudioRecorded(filePath, recordDuration)
                }
            }
            // Deletes the current file from disk, then resetView clears filePath and restores the
            // record layout.
            R.id.iv_reset -> if (recordState != RecordState.STATE_RECORD_RUN) {
                if (playState != PlayState.STATE_PLAY_IDLE) {
                    AudioPlayerManager.getInstance().stop()
                }
                if (!TextUtils.isEmpty(filePath)) {
                    FileUtils.deleteFile(filePath)
                }
                resetView()
            }
            R.id.iv_play -> if (recordState != RecordState.STATE_RECORD_RUN) {
                // One button cycles playback: IDLE starts it, RUN pauses it, PAUSE resumes it.
                when (playState) {
                    PlayState.STATE_PLAY_IDLE -> playAudio()
                    PlayState.STATE_PLAY_RUN -> pauseAudio()
                    PlayState.STATE_PLAY_PAUSE -> resumeAudio()
                }
            }
        }
    }

    /**
     * Setting playFinished makes the 100 ms tick stop rescheduling, so progress freezes;
     * resumeAudio restarts the loop.
     */
    private fun pauseAudio() {
        playFinished = true
        playState = PlayState.STATE_PLAY_PAUSE
        AudioPlayerManager.getInstance().pause()
        requireView().findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.selector_select_play)
        requireView().findViewById<TextView>(R.id.tv_state)
            .text = getString(R.string.uc_audio_play)
    }

    private fun resumeAudio() {
        playState = PlayState.STATE_PLAY_RUN
        AudioPlayerManager.getInstance().resume()
        requireView().findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.selector_select_pause)
        requireView().findViewById<TextView>(R.id.tv_state)
            .text = getString(R.string.uc_audio_pause)
        startPlayDurationChange()
    }

    /**
     * playState stays IDLE until the player calls onStart. The callbacks update the button image,
     * the state text and the seekbar.
     */
    private fun playAudio() {
        AudioPlayerManager.getInstance().play(filePath, object : AudioPlayerManager.PlayerCallback {
            override fun onError() {
                playState = PlayState.STATE_PLAY_IDLE
                playFinished = true
            }

            override fun onFinish() {
                playState = PlayState.STATE_PLAY_IDLE
                requireView().findViewById<ImageView>(R.id.iv_play)
                    .setImageResource(R.drawable.selector_select_play)
                requireView().findViewById<TextView>(R.id.tv_state)
                    .text = getString(R.string.uc_audio_play)
                playFinished = true
                requireView().findViewById<SeekBar>(R.id.seekbar_progress).progress = 0
            }

            // duration becomes the seekbar max in the same unit as getCurrentPosition, which
            // handlePlayChange divides by 1000 for seconds, so both are milliseconds.
            override fun onPrepare(duration: Int) {
                requireView().findViewById<TextView>(R.id.tv_play_time).text = parseTime(0)
                requireView().findViewById<SeekBar>(R.id.seekbar_progress).max = duration
            }

            override fun onStart() {
                playState = PlayState.STATE_PLAY_RUN
                requireView().findViewById<ImageView>(R.id.iv_play)
                    .setImageResource(R.drawable.selector_select_pause)
                requireView().findViewById<TextView>(R.id.tv_state)
                    .text = getString(R.string.uc_audio_pause)
            }
        })
        // The progress tick starts at once and does not wait for onStart.
        startPlayDurationChange()
    }

    /**
     * Runs every 100 ms until playFinished is set. For example, a position of 75300 ms shows
     * "1:15" and sets the seekbar to 75300.
     */
    private fun handlePlayChange() {
        if (!playFinished) {
            requireView().findViewById<TextView>(R.id.tv_play_time).text = parseTime(
                (AudioPlayerManager.getInstance().getCurrentPosition() / 1000)
            )
            requireView().findViewById<SeekBar>(R.id.seekbar_progress).progress =
                (AudioPlayerManager.getInstance().getCurrentPosition())
            handler.sendEmptyMessageDelayed(MSG_PLAY_CHANGE, 100)
        }
    }

    /**
     * Stops quietly once the state has left RUN. The elapsed time is a Long divided by 1000 before
     * Math.ceil, so 2999 ms gives 2 and shows "0:02".
     */
    private fun handleRecordChange() {
        if (recordState != RecordState.STATE_RECORD_RUN) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_record_time).text = parseTime(
            Math.ceil(
                ((System.currentTimeMillis() - recordStartTime) / (1000)).toDouble()
            ).toInt()
        )
        // At 60000 ms elapsed or more the recording is stopped here, as if the finger had been
        // lifted.
        if (System.currentTimeMillis() - recordStartTime >= 60000) { // 自动停止
            stopRecord()
            Log.e(TAG, "自动停止录音")
        } else if (recordState == RecordState.STATE_RECORD_RUN) {
            handler.sendEmptyMessageDelayed(MSG_RECORD_CHANGE, 1000)
        }
    }

    /**
     * A release inside 300 ms finds the state IDLE, so stopRecord does nothing. A release during
     * PREPARE only resets the view; the late file is then handled by onFileCreated.
     */
    private fun handleUpByRecordState() {
        requireView().findViewById<ImageView>(R.id.iv_record)
            .removeCallbacks(startRecordRunnable)
        stopRecord()
    }

    /**
     * Switches to the playback layout after a kept recording. Ticks come once a second, so elapsed
     * time can pass 60 s: 60900 ms gives 60, while 61500 ms gives 61 and is capped to 60.
     */
    private fun refreshView() {
        recordDuration = Math.ceil(
            ((System.currentTimeMillis() - recordStartTime) / 1000).toDouble()
        ).toInt()
        requireView().findViewById<TextView>(R.id.tv_state).text =
            getString(R.string.uc_audio_play)
        requireView().findViewById<ImageView>(R.id.iv_record).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.selector_select_play)
        requireView().findViewById<ImageView>(R.id.ig_voice).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_play_time).visibility = View.VISIBLE
        if (recordDuration > 60) {
            recordDuration = 60
        }
        requireView().findViewById<TextView>(R.id.tv_play_time).text = parseTime(recordDuration)
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rll_reset).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_record_time).visibility = View.INVISIBLE
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).progress = 0
    }

    /**
     * Clears playFinished and posts an immediate tick, which then repeats every 100 ms.
     */
    private fun startPlayDurationChange() {
        Log.e(TAG, "开始播放录音")
        playFinished = false
        handler.sendEmptyMessage(MSG_PLAY_CHANGE)
    }

    /**
     * Back to the record layout. Clearing filePath keeps Complete from reporting a deleted or
     * discarded clip.
     */
    private fun resetView() {
        requireView().findViewById<ImageView>(R.id.iv_record).setImageResource(R.drawable.uc_icon_audio_record_nor)
        requireView().findViewById<TextView>(R.id.tv_play_time).text = ""
        requireView().findViewById<TextView>(R.id.tv_record_time).text = ""
        requireView().findViewById<ImageView>(R.id.ig_voice).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_record_time).visibility = View.INVISIBLE
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rll_reset).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_play).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_record).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_state).text =
            getString(R.string.uc_audio_press_record)
        filePath = ""
    }

    /**
     * Every visibility follows filePath. Empty shows the record button and Cancel; a path shows
     * play, seekbar and voice icon, and hides record and Cancel.
     */
    private fun setRecordView() {
        requireView().findViewById<TextView>(R.id.tv_complete)
            .visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_play_time).visibility =
            (if (TextUtils.isEmpty(filePath)) View.INVISIBLE else View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.iv_play).visibility =
            (if (TextUtils.isEmpty(filePath)) View.INVISIBLE else View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.iv_record).visibility =
            (if (TextUtils.isEmpty(filePath)) View.VISIBLE else View.INVISIBLE)
        requireView().findViewById<ImageView>(R.id.ig_voice).visibility =
            (if (TextUtils.isEmpty(filePath)) View.INVISIBLE else View.VISIBLE)
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).visibility =
            (if (TextUtils.isEmpty(filePath)) View.INVISIBLE else View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tv_cancel).visibility =
            (if (TextUtils.isEmpty(filePath)) View.VISIBLE else View.INVISIBLE)
        requireView().findViewById<TextView>(R.id.tv_state).text =
            (if (TextUtils.isEmpty(filePath)) getString(R.string.uc_audio_press_record) else getString(
                R.string.uc_audio_play
            ))
    }

    /**
     * filePath must be set before setRecordView, because that method picks the layout from it.
     */
    private fun setPlayView(path: String) {
        requireView().findViewById<TextView>(R.id.tv_play_time).text = parseTime(0)
        filePath = path
        setRecordView()
    }

    /**
     * Always ends in IDLE. PREPARE only resets the view. In RUN, a clip under 1000 ms is deleted
     * with a toast; a longer clip opens the playback layout.
     */
    private fun stopRecord() {
        when (recordState) {
            RecordState.STATE_RECORD_IDLE -> {}
            RecordState.STATE_RECORD_PREPARE -> resetView()
            RecordState.STATE_RECORD_RUN -> {
                recordManager.stop()
                if (System.currentTimeMillis() - recordStartTime < 1000) {
                    Toast.makeText(
                        activity,
                        R.string.task_tip_record_time_limit,
                        Toast.LENGTH_SHORT
                    ).show()
                    recordManager.deleteRecording()
                    resetView()
                } else {
                    refreshView()
                }
            }
        }
        recordState = RecordState.STATE_RECORD_IDLE
    }

    /**
     * Turns whole seconds into m:ss, for example 75 into "1:15" and 600 into "10:00".
     */
    fun parseTime(duration: Int): String {
        val minute: Int = duration / 60
        val second: Int = duration % 60
        return String.format("%d:%02d", minute, second)
    }

    /**
     * The file is accepted only in PREPARE, which starts the clock and the record tick. Any other
     * state means the user already let go or the view was destroyed, so the recorder is stopped
     * and the new file deleted.
     */
    override fun onFileCreated(path: String) {
        when (recordState) {
            RecordState.STATE_RECORD_PREPARE -> {
                filePath = path
                recordState = RecordState.STATE_RECORD_RUN
                Log.e(TAG, "onWellPrepared recordState = " + recordState)
                recordStartTime = System.currentTimeMillis()
                handler.sendEmptyMessage(MSG_RECORD_CHANGE)
            }
            else -> {
                Log.e(TAG, "onWellPrepared recordState = " + recordState)
                recordManager.stop()
                recordManager.deleteRecording()
            }
        }
    }

    /**
     * Stops the recorder and shows the numeric error code in a toast.
     */
    override fun onRecordError(code: Int) {
        recordManager.stop()
        Toast.makeText(activity, "error code is $code", Toast.LENGTH_SHORT).show()
    }

    /**
     * Receives the clip path and its length in whole seconds.
     */
    interface OnAudioRecordedListener {
        fun onAudioRecorded(filePath: String?, duration: Int)
    }

    /**
     * The weak reference keeps queued messages from holding the fragment. Messages are dropped
     * once the fragment is collected or its view is destroyed.
     */
    class AudioFragmentHandler(audioFragment: AudioFragment) : Handler() {
        private val fragmentRef: WeakReference<AudioFragment>

        override fun handleMessage(msg: Message) {
            val fragment: AudioFragment? = fragmentRef.get()
            if (fragment != null && !fragment.viewDestroyed) {
                if (msg.what == MSG_RECORD_CHANGE) {
                    fragment.handleRecordChange()
                } else if (msg.what == MSG_PLAY_CHANGE) {
                    fragment.handlePlayChange()
                }
            }
        }

        init {
            fragmentRef = WeakReference(audioFragment)
        }
    }

    /**
     * Argument keys for the two modes, and the what-codes for the playback and record ticks.
     */
    companion object {
        private var PLAY_PATH_KEY = "PLAY_PATH"
        private var RECORD_PATH_KEY = "RECORD_PATH"
        private var MSG_PLAY_CHANGE = 1
        private var MSG_RECORD_CHANGE = 2
        private val TAG = AudioFragment::class.java.name
    }
}
