/*
 * Runs the plug-in end to end under Robolectric and prints each callback instead of asserting, so
 * its output shows the order of events. It hands a built Activity to UTSAndroid and wraps
 * SkegnImpl in SkegnByJsProxy. It then drives the proxy through permission, init, record,
 * playback, file evaluation, cancel and delete. Time passes only when waitFor advances the main
 * looper, so delayed callbacks run inside those waits.
 */
package uts.sdk.modules.stkouyuSkegn

import android.app.Activity
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Does the host's part: hands uni-app's Activity in and calls the plug-in as the JS side does. */
@RunWith(RobolectricTestRunner::class)
class SkegnExample {
    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span.
     */
    private fun waitFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // UTSAndroid hands out this Activity and its application context; under the test runner
        // nothing else supplies them.
        UTSAndroid.activity = activity
        val skegn = SkegnByJsProxy(SkegnImpl())
        val permission = RequestPermissionOptionJSONObject().apply {
            onGrant = { all, list -> println("onGrant $all $list") }
            onDenied = { all, list -> println("onDenied $all $list") }
        }
        // Asked before any grant, so this request reports both default permissions as denied.
        skegn.requestPermissionByJs(permission)
        shadowOf(activity.application).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
        // Same request after grantPermissions, now reporting both as granted.
        skegn.requestPermissionByJs(permission)
        skegn.initEngineByJs(InitEngineOptionJSONObject().apply {
            appKey = "appKey"; secretKey = "secretKey"; userId = "user"
            onStart = { println("init onStart") }; onSuccess = { println("init onSuccess") }; onFailed = { println("init onFailed $it") }
        })
        fun record(audio: String? = null) = skegn.startRecordByJs(StartRecordOptionJSONObject().apply {
            audioPath = audio; durationInterval = 200
            request = UTSJSONObject().apply { put("coreType", "sent.eval"); put("refText", "Good morning") }
            onStart = { println("record onStart") }; onStartFail = { println("record onStartFail $it") }
            onTick = { time, volume -> println("record onTick $time $volume") }
            onRecordEnd = { println("record onRecordEnd") }; onResult = { println("record onResult $it") }
        })
        // The 1000 ms wait lets ticks at the 200 ms interval fire before stopRecord ends the
        // recording.
        record(); waitFor(1000); skegn.stopRecordByJs()
        val recording = skegn.getLastRecordPathByJs()
        skegn.startPlayByJs(PlayOptionJSONObject().apply {
            path = recording; onStart = { println("play onStart") }; onStartFail = { println("play onStartFail $it") }
            onPlayEnd = { println("play onPlayEnd") }; onTick = { now, all -> println("play onTick $now/$all") }
        })
        waitFor(500); skegn.stopPlayByJs()
        // Passes the file just recorded as audioPath, so that file is evaluated instead of making
        // a new recording.
        record(recording)
        // Cancels after 400 ms, so the expected output has ticks but no onRecordEnd or onResult.
        record(); waitFor(400); skegn.cancelRecordByJs(); println("record cancelled")
        println("getEngineStatus ${skegn.getEngineStatusByJs()}, getLastRecordPath ${skegn.getLastRecordPathByJs()}")
        skegn.deleteEngineByJs()
        println("deleteEngine, getEngineStatus ${skegn.getEngineStatusByJs()}")
    }
}
