// Stand-in for the speech-evaluation SDK's engine manager. No evaluation server, microphone or
// speaker is here: it records silence to a WAV file, and its result holds the request and the
// audio file with no score made up.
package com.stkouyu

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.stkouyu.listener.OnPlayerListener
import com.stkouyu.listener.OnRecorderListener
import com.stkouyu.setting.EngineSetting
import com.stkouyu.setting.RecordSetting
import org.json.JSONObject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class SkEgnManager private constructor(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var engineType: String? = null
    private var lastRecordPath: String? = null
    private var recordSetting: RecordSetting? = null
    private var recorderListener: OnRecorderListener? = null
    private var recordStart = 0L
    private var playerListener: OnPlayerListener? = null
    private var playTick: Runnable? = null

    private val recordTick = object : Runnable {
        override fun run() {
            val setting = recordSetting!!
            val elapsed = SystemClock.uptimeMillis() - recordStart
            recorderListener!!.onTick(elapsed, 0.0)
            if (setting.values["needSoundIntensity"] == true) recorderListener!!.onRecording(0, 0)
            val duration = setting.values["duration"] as Int?
            if (duration != null && elapsed >= duration) stopRecord()
            else handler.postDelayed(this, interval(setting))
        }
    }

    fun initEngine(appKey: String, secretKey: String, userId: String, setting: EngineSetting) =
        init(appKey, secretKey, setting, setting.values["engineType"] as String?)

    fun initCloudEngine(appKey: String, secretKey: String, userId: String, setting: EngineSetting) =
        init(appKey, secretKey, setting, "cloud")

    private fun init(appKey: String, secretKey: String, setting: EngineSetting, type: String?) {
        val listener = setting.initListener
        listener?.onInitStart()
        if (appKey.isEmpty() || secretKey.isEmpty()) {
            listener?.onInitFail("appKey and secretKey are required")
            return
        }
        engineType = type
        listener?.onInitSuccess()
    }

    fun getCurrentEngineType(): String? = engineType

    fun getLastRecordPath(): String? = lastRecordPath

    fun recycle() {
        engineType = null
        cancel()
        playTick?.let(handler::removeCallbacks)
        playTick = null
    }

    fun startRecord(setting: RecordSetting, listener: OnRecorderListener) {
        if (engineType == null) return listener.onRecordFail(NOT_STARTED)
        cancel()
        recordSetting = setting
        recorderListener = listener
        recordStart = SystemClock.uptimeMillis()
        listener.onRecordStart()
        handler.postDelayed(recordTick, interval(setting))
    }

    fun stopRecord() {
        val setting = recordSetting ?: return
        val ms = SystemClock.uptimeMillis() - recordStart
        cancel()
        var name = setting.values["recordName"] as String? ?: "record_${System.currentTimeMillis()}"
        if (File(name).extension.isEmpty()) name += ".wav"
        val file = File(setting.values["recordFilePath"] as String? ?: context.filesDir.path, name)
        val rate = setting.values["sampleRate"] as Int? ?: 16000
        val data = (rate * ms / 1000 * 2).toInt()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        file.parentFile?.mkdirs()
        file.outputStream().use { it.write(header.array()); it.write(ByteArray(data)) }
        lastRecordPath = file.path
        recorderListener!!.onRecordEnd()
        recorderListener!!.onScore(result(setting, file))
    }

    fun cancel() {
        handler.removeCallbacks(recordTick)
        recordSetting = null
    }

    fun existsAudioTrans(setting: RecordSetting, listener: OnRecorderListener) {
        if (engineType == null) return listener.onRecordFail(NOT_STARTED)
        val file = File(setting.values["recordFilePath"] as String?, setting.values["recordName"] as String)
        if (!file.isFile) return listener.onRecordFail("no such file: $file")
        listener.onRecordStart()
        lastRecordPath = file.path
        listener.onRecordEnd()
        listener.onScore(result(setting, file))
    }

    fun setPlayerListener(listener: OnPlayerListener) {
        playerListener = listener
    }

    fun playback() = playWithPath(lastRecordPath)

    fun playWithPath(path: String?) {
        val listener = playerListener!!
        if (path == null || !File(path).isFile) return listener.onPlayFail("no such file: $path")
        playTick?.let(handler::removeCallbacks)
        val duration = wavMs(File(path))
        val start = SystemClock.uptimeMillis()
        listener.onPlayStart()
        playTick = object : Runnable {
            override fun run() {
                val now = SystemClock.uptimeMillis() - start
                if (now >= duration) {
                    playTick = null
                    listener.onPlayEnd()
                } else {
                    listener.onTick(now, duration)
                    handler.postDelayed(this, minOf(100, duration - now))
                }
            }
        }.also { handler.postDelayed(it, minOf(100, duration)) }
    }

    fun stopPlay() {
        val tick = playTick ?: return
        handler.removeCallbacks(tick)
        playTick = null
        playerListener?.onPlayEnd()
    }

    private fun interval(setting: RecordSetting) = (setting.values["durationInterval"] as Int? ?: 100).toLong()

    private fun wavMs(file: File): Long {
        val header = ByteBuffer.wrap(file.inputStream().use { it.readNBytes(44) }).order(ByteOrder.LITTLE_ENDIAN)
        return header.getInt(40) * 1000L / header.getInt(28)
    }

    private fun result(setting: RecordSetting, file: File): String = JSONObject()
        .put("request", JSONObject(setting.values["request"] as String))
        .put("audioPath", file.path)
        .put("duration", wavMs(file))
        .put("recordId", UUID.randomUUID().toString())
        .toString()

    companion object {
        private const val NOT_STARTED = "the engine is not started"
        private var instance: SkEgnManager? = null

        /** One instance for the app's context. */
        fun getInstance(context: Context): SkEgnManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context == app } ?: SkEgnManager(app).also { instance = it }
        }
    }
}
