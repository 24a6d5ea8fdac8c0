package com.talberel.mediachoose.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import de.sciss.jump3r.mp3.BitStream
import de.sciss.jump3r.mp3.GainAnalysis
import de.sciss.jump3r.mp3.ID3Tag
import de.sciss.jump3r.mp3.Lame
import de.sciss.jump3r.mp3.LameGlobalFlags
import de.sciss.jump3r.mp3.MPEGMode
import de.sciss.jump3r.mp3.Presets
import de.sciss.jump3r.mp3.Quantize
import de.sciss.jump3r.mp3.QuantizePVT
import de.sciss.jump3r.mp3.Reservoir
import de.sciss.jump3r.mp3.Takehiro
import de.sciss.jump3r.mp3.VBRTag
import de.sciss.jump3r.mp3.Version
import de.sciss.jump3r.mpg.MPGLib
import java.io.File
import java.io.FileOutputStream

/**
 * Records the microphone (16 kHz, mono, 16 bit PCM) on a worker thread and encodes it to an .mp3
 * file as it goes. The callbacks come on the main thread: onFileCreated once the file is open and
 * recording runs, onRecordError when the microphone or the file fails.
 */
class Mp3Recorder private constructor() {

    interface RecordCallback {
        fun onFileCreated(path: String)

        fun onRecordError(code: Int)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: RecordCallback? = null
    private var thread: Thread? = null
    private var recordFile: File? = null

    @Volatile
    private var recording = false

    fun setCallback(callback: RecordCallback?) {
        this.callback = callback
    }

    /**
     * Starts recording into a new file in dir (made when missing). Does nothing while a recording
     * runs.
     */
    fun start(dir: String?) {
        if (thread != null) {
            return
        }
        val file = File(dir, System.currentTimeMillis().toString() + ".mp3")
        recordFile = file
        recording = true
        thread = Thread({ record(file) }, "Mp3Recorder").apply { start() }
    }

    /**
     * Stops recording and waits until the file is complete.
     */
    fun stop() {
        recording = false
        thread?.let {
            if (it !== Thread.currentThread()) {
                it.join()
            }
        }
        thread = null
    }

    /**
     * Deletes the file of the last recording.
     */
    fun deleteRecording() {
        recordFile?.delete()
        recordFile = null
    }

    private fun record(file: File) {
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        // at least 100 ms of samples a read
        val bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2)
        val audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        } catch (e: Exception) {
            Log.e(TAG, "AudioRecord", e)
            null
        }
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            audioRecord?.release()
            postError(ERROR_AUDIO_RECORD)
            return
        }
        val encoder = Encoder()
        try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { out ->
                audioRecord.startRecording()
                mainHandler.post { callback?.onFileCreated(file.path) }
                val pcm = ShortArray(bufferSize / 2)
                val mp3 = ByteArray(pcm.size * 5 / 4 + 7200)
                while (recording) {
                    val read = audioRecord.read(pcm, 0, pcm.size)
                    if (read < 0) {
                        postError(read)
                        break
                    }
                    out.write(mp3, 0, encoder.encode(pcm, read, mp3))
                }
                out.write(mp3, 0, encoder.flush(mp3))
            }
        } catch (e: Exception) {
            Log.e(TAG, "record", e)
            postError(ERROR_FILE)
        } finally {
            encoder.close()
            audioRecord.release()
        }
    }

    private fun postError(code: Int) {
        mainHandler.post { callback?.onRecordError(code) }
    }

    /**
     * LAME (the jump3r port): constant 32 kbit/s mono, no ID3 tag, so the file starts with a frame.
     */
    private class Encoder {
        private val lame = Lame()
        private val flags: LameGlobalFlags
        private var samples = IntArray(0)

        init {
            val gain = GainAnalysis()
            val bitStream = BitStream()
            val presets = Presets()
            val quantizePVT = QuantizePVT()
            val quantize = Quantize()
            val vbrTag = VBRTag()
            val version = Version()
            val id3Tag = ID3Tag()
            val reservoir = Reservoir()
            val takehiro = Takehiro()
            val mpgLib = MPGLib()
            lame.setModules(gain, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib)
            bitStream.setModules(gain, mpgLib, version, vbrTag)
            id3Tag.setModules(bitStream, version)
            presets.setModules(lame)
            quantize.setModules(bitStream, reservoir, quantizePVT, takehiro)
            quantizePVT.setModules(takehiro, reservoir, lame.enc.psy)
            reservoir.setModules(bitStream)
            takehiro.setModules(quantizePVT)
            vbrTag.setModules(lame, bitStream, version)
            flags = lame.lame_init()
            flags.num_channels = 1
            flags.in_samplerate = SAMPLE_RATE
            flags.out_samplerate = SAMPLE_RATE
            flags.mode = MPEGMode.MONO
            flags.brate = BIT_RATE
            flags.quality = 5
            flags.write_id3tag_automatic = false
            if (lame.lame_init_params(flags) < 0) {
                throw IllegalStateException("lame_init_params")
            }
        }

        /** Encodes count samples into mp3; returns the bytes written. */
        fun encode(pcm: ShortArray, count: Int, mp3: ByteArray): Int {
            if (count == 0) {
                return 0
            }
            if (samples.size < count) {
                samples = IntArray(count)
            }
            // LAME takes 32 bit samples
            for (i in 0 until count) {
                samples[i] = pcm[i].toInt() shl 16
            }
            return check(lame.lame_encode_buffer_int(flags, samples, samples, count, mp3, 0, mp3.size))
        }

        fun flush(mp3: ByteArray): Int = check(lame.lame_encode_flush(flags, mp3, 0, mp3.size))

        fun close() {
            lame.lame_close(flags)
        }

        private fun check(result: Int): Int {
            if (result < 0) {
                throw IllegalStateException("lame error $result")
            }
            return result
        }
    }

    companion object {
        private val TAG = Mp3Recorder::class.java.name
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val BIT_RATE = 32

        /** The microphone could not be opened (no permission or busy). */
        const val ERROR_AUDIO_RECORD = -100

        /** The file could not be written or encoded. */
        const val ERROR_FILE = -101

        private val instance = Mp3Recorder()

        @JvmStatic
        fun getInstance(): Mp3Recorder = instance
    }
}
