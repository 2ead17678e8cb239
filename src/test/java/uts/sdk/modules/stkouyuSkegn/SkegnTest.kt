/*
 * Checks the plug-in through SkegnByJsProxy under Robolectric. Each callback appends a short
 * string to events, so every test asserts the exact order of callbacks. JUnit creates a new
 * instance per test, so events, result and the proxy start fresh each time, and @Before rebuilds
 * the Activity for UTSAndroid. The helpers build options with defaults that a test overrides, and
 * time passes only through idle.
 */
package uts.sdk.modules.stkouyuSkegn

import android.app.Activity
import android.os.Looper
import com.stkouyu.SkEgnManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SkegnTest {
    private val events = mutableListOf<String>()
    /**
     * Parsed from the latest onResult string; stays null until a result arrives.
     */
    private var result: JSONObject? = null
    private val proxy = SkegnByJsProxy(SkegnImpl())
    private lateinit var activity: Activity

    @Before
    fun handActivity() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.activity = activity
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A null list leaves permissions unset, so the default list is requested.
     */
    private fun askPermission(list: List<String>? = null) = proxy.requestPermissionByJs(RequestPermissionOptionJSONObject().apply {
        permissions = list?.let { _uA(*it.toTypedArray()) }
        onGrant = { all, granted -> events += "grant $all $granted" }
        onDenied = { all, denied -> events += "denied $all $denied" }
    })

    /**
     * One timeout argument fills serverTimeout, connectTimeout and logLevel, so passing 60.0 sends
     * a Double to all three.
     */
    private fun init(type: String? = "native", key: String = "key", timeout: Number? = null) = proxy.initEngineByJs(InitEngineOptionJSONObject().apply {
        engineType = type; appKey = key; secretKey = "secret"; userId = "user"; serverTimeout = timeout; connectTimeout = timeout; logLevel = timeout
        onStart = { events += "init" }; onSuccess = { events += "ready" }; onFailed = { events += "failed $it" }
    })

    /**
     * setUp runs last inside apply, so it can override any default set above it.
     */
    private fun record(setUp: StartRecordOptionJSONObject.() -> Unit = {}) = proxy.startRecordByJs(StartRecordOptionJSONObject().apply {
        request = UTSJSONObject().apply { put("coreType", "sent.eval"); put("refText", "Good morning") }
        onStart = { events += "start" }; onStartFail = { events += "fail $it" }; onTick = { time, _ -> events += "tick $time" }
        // onResult receives Any?; this cast assumes a JSON string.
        onRecordEnd = { events += "end" }; onResult = { result = JSONObject(it as String) }
        setUp()
    })

    private fun play(file: String?) = proxy.startPlayByJs(PlayOptionJSONObject().apply {
        path = file; onStart = { events += "play" }; onStartFail = { events += "fail $it" }; onPlayEnd = { events += "played" }
    })

    /**
     * Makes a real recording by advancing the looper 300 ms and then calling stopRecord. The file
     * path is read from the result.
     */
    private fun recorded(): String {
        init(); record(); idle(300); proxy.stopRecordByJs()
        return result!!.getString("audioPath")
    }

    @Test
    fun requestPermissionAsksForTheDefaultsUntilTheUserGrantsThem() {
        // Matches how an ArrayList prints, since the callbacks interpolate the UTSArray into the
        // event string.
        val both = "[android.permission.WRITE_EXTERNAL_STORAGE, android.permission.RECORD_AUDIO]"
        askPermission()
        shadowOf(activity.application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
        askPermission()
        askPermission(listOf("android.permission.CAMERA"))
        // Denied before the grant, granted after it, and CAMERA is never granted, so it is denied.
        assertEquals(listOf("denied false $both", "grant true $both", "denied false [android.permission.CAMERA]"), events)
    }

    @Test
    fun initEngineUsesTheGivenTypeOrTheCloudAndFailsWithoutAKey() {
        // An empty appKey fails initialization and leaves the status at 0.
        init(key = "")
        assertEquals(0, proxy.getEngineStatusByJs())
        // A null engineType is expected to select the cloud engine.
        init(type = null)
        assertEquals("cloud", SkEgnManager.getInstance(activity).getCurrentEngineType())
        init(timeout = 60.0)
        assertEquals("native", SkEgnManager.getInstance(activity).getCurrentEngineType())
        // A failed init still reports its start before reporting the failure.
        assertEquals(listOf("init", "failed appKey and secretKey are required", "init", "ready", "init", "ready"), events)
    }

    @Test
    fun recordingEndsWithAResultForTheRequest() {
        // The values arrive as Doubles. With an interval of 100 and a duration of 200, the
        // recording stops itself after the second tick, so no stopRecord call is needed.
        init(); record { sampleRate = 8000.0; durationInterval = 100.0; duration = 200.0 }
        idle(1000)
        assertEquals(listOf("init", "ready", "start", "tick 100", "tick 200", "end"), events)
        assertEquals("Good morning", result!!.getJSONObject("request").getString("refText"))
        // The duration in ms, read back from the written file: 200.
        assertEquals(200, result!!.getInt("duration"))
        assertEquals(result!!.getString("audioPath"), proxy.getLastRecordPathByJs())
    }

    @Test
    fun anAudioPathIsEvaluatedAsThatFile() {
        val path = recorded()
        result = null
        record { audioPath = path }
        assertEquals(path, result!!.getString("audioPath"))
        // The file from recorded() holds 300 ms of audio, so evaluating it reports 300.
        assertEquals(300, result!!.getInt("duration"))
        record { audioPath = "$path.missing" }
        // A file that does not exist fails through onStartFail, with its path in the message.
        assertEquals("fail no such file: $path.missing", events.last())
    }

    @Test
    fun nothingIsRecordedBeforeTheEngineStarts() {
        record()
        record { audioPath = "/tmp/a.wav" }
        // Both a new recording and a file evaluation fail with the same message before init.
        assertEquals(listOf("fail the engine is not started", "fail the engine is not started"), events)
    }

    @Test
    fun cancelRecordLeavesNoRecording() {
        init(); record(); idle(100)
        // A stopRecord after the cancel must produce nothing: no end, no result and no path.
        proxy.cancelRecordByJs(); proxy.stopRecordByJs(); idle(500)
        // Only the tick at 100 ms arrives before the cancel.
        assertEquals(listOf("init", "ready", "start", "tick 100"), events)
        assertEquals("", proxy.getLastRecordPathByJs())
    }

    @Test
    fun startPlayPlaysTheGivenOrLastRecordingUntilStopPlay() {
        val path = recorded()
        events.clear()
        play(path); idle(1000)
        // A null path replays the last recording. A stopPlay after 100 ms still reports played,
        // exactly once.
        play(null); idle(100); proxy.stopPlayByJs(); idle(1000)
        play("$path.missing")
        assertEquals(listOf("play", "played", "play", "played", "fail no such file: $path.missing"), events)
    }

    @Test
    fun deleteEngineTakesTheEngineStatusBack() {
        assertEquals(0, proxy.getEngineStatusByJs())
        init()
        assertEquals(1, proxy.getEngineStatusByJs())
        proxy.deleteEngineByJs()
        assertEquals(0, proxy.getEngineStatusByJs())
    }
}
