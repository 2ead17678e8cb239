/*
 * Declares the speech-evaluation plug-in's API as the interface Skegn, together with one option
 * type per call that needs input. Each option comes in two forms. The constructor-built class
 * holds fixed values. The matching JSONObject class has the same fields as mutable properties that
 * callers fill one by one, as the tests do with apply before handing them to the proxy's ByJs
 * methods. Nullable fields are optional and start as null, while the non-null fields are required.
 * Apart from getEngineStatus and getLastRecordPath, every method returns Unit, so outcomes reach
 * the caller only through the callbacks in its option.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/**
 * The tests follow this order: request permission, then initEngine, then record or play. A
 * startRecord before initEngine is expected to end in onStartFail, and deleteEngine is expected to
 * return the status to UNINITIALIZED.
 */
interface Skegn {
    fun requestPermission(option: RequestPermissionOption): Unit
    fun initEngine(option: InitEngineOption): Unit
    fun startRecord(option: StartRecordOption): Unit
    fun stopRecord(): Unit
    fun cancelRecord(): Unit
    fun startPlay(option: PlayOption): Unit
    fun stopPlay(): Unit
    /**
     * Gives one of the engineStatus values; the tests compare it with 0 and 1.
     */
    fun getEngineStatus(): Number
    /**
     * Non-null String: the tests expect an empty string once a recording has been cancelled.
     */
    fun getLastRecordPath(): String
    fun deleteEngine(): Unit
}

/**
 * Plain Number constants rather than an enum, so they compare directly with getEngineStatus. The
 * tests expect 0 before a successful initEngine, after a failed one and after deleteEngine, and 1
 * after a successful initEngine.
 */
object engineStatus {
    val UNINITIALIZED: Number = 0
    val INITIALIZED: Number = 1
}

/**
 * A null permissions list asks for the default list, which the tests expect to be
 * WRITE_EXTERNAL_STORAGE and RECORD_AUDIO. onGrant receives whether all were granted plus the
 * granted names, and onDenied receives false plus the denied names.
 */
class RequestPermissionOption(
    val permissions: UTSArray<String>?,
    val onGrant: (Boolean, UTSArray<String>) -> Unit,
    val onDenied: (Boolean, UTSArray<String>) -> Unit
)

/**
 * appKey, secretKey and userId are required. The tests expect an empty appKey to end in onFailed
 * and a null engineType to select the cloud engine. Timeouts and logLevel are typed Number, so
 * both 60 and 60.0 fit.
 */
class InitEngineOption(
    val engineType: String?,
    val languages: UTSArray<String>?,
    val serverAddress: String?,
    val sdkCfgAddr: String?,
    val connectTimeout: Number?,
    val serverTimeout: Number?,
    val nativeResourcePath: String?,
    val nativeCNResourcePath: String?,
    val isVADEnabled: Boolean?,
    val isSDKLogEnabled: Boolean?,
    val logLevel: Number?,
    val autoDetectNetwork: Boolean?,
    val provisionPath: String?,
    val isOutputLog: Boolean?,
    val customized_avaudiosession: Boolean?,
    val appKey: String,
    val secretKey: String,
    val userId: String,
    val onStart: () -> Unit,
    val onSuccess: () -> Unit,
    val onFailed: (Any?) -> Unit
)

/**
 * request carries the evaluation request, for example coreType and refText. With audioPath set,
 * the tests expect that file to be evaluated rather than a new recording. durationInterval spaces
 * the onTick calls: 100 gives ticks at 100 and 200. A duration of 200 ends the recording on its
 * own.
 */
class StartRecordOption(
    val coreProvideType: String?,
    val isNeedSoundIntensity: Boolean?,
    val audioType: String?,
    val sampleRate: Number?,
    val channel: Number?,
    val audioPath: String?,
    val recordDirPath: String?,
    val recordName: String?,
    val forceRecord: Boolean?,
    val seek: Number?,
    val ref_length: Number?,
    val autoRetry: Boolean?,
    val errIds: UTSArray<Number>?,
    val max_ogg_delay: Number?,
    val compress: String?,
    val serverTimeout: Number?,
    val duration: Number?,
    val durationInterval: Number?,
    val chunkSize: Number?,
    val isVADEnabled: Boolean?,
    val customized_sig_url: String?,
    val customized_sig: UTSJSONObject?,
    val request: UTSJSONObject,
    val onStart: () -> Unit,
    val onStartFail: (Any?) -> Unit,
    val onPause: (() -> Unit)?,
    val onTick: ((Number, Number) -> Unit)?,
    val onRecording: ((Number, Number) -> Unit)?,
    val onRecordEnd: () -> Unit,
    val onResult: (Any?) -> Unit
)

/**
 * The tests expect a null path to play the last recording, and a path to a file that does not
 * exist to go to onStartFail.
 */
class PlayOption(
    val path: String?,
    val onStart: () -> Unit,
    val onStartFail: (Any?) -> Unit,
    val onPlayEnd: () -> Unit,
    val onTick: ((Number, Number) -> Unit)?
)

/**
 * Required callbacks are lateinit here, so reading one before it is assigned throws
 * UninitializedPropertyAccessException.
 */
class RequestPermissionOptionJSONObject {
    var permissions: UTSArray<String>? = null
    lateinit var onGrant: (Boolean, UTSArray<String>) -> Unit
    lateinit var onDenied: (Boolean, UTSArray<String>) -> Unit
}

/**
 * appKey, secretKey, userId and all three callbacks must be assigned before use; the other fields
 * may stay null.
 */
class InitEngineOptionJSONObject {
    var engineType: String? = null
    var languages: UTSArray<String>? = null
    var serverAddress: String? = null
    var sdkCfgAddr: String? = null
    var connectTimeout: Number? = null
    var serverTimeout: Number? = null
    var nativeResourcePath: String? = null
    var nativeCNResourcePath: String? = null
    var isVADEnabled: Boolean? = null
    var isSDKLogEnabled: Boolean? = null
    var logLevel: Number? = null
    var autoDetectNetwork: Boolean? = null
    var provisionPath: String? = null
    var isOutputLog: Boolean? = null
    var customized_avaudiosession: Boolean? = null
    lateinit var appKey: String
    lateinit var secretKey: String
    lateinit var userId: String
    lateinit var onStart: () -> Unit
    lateinit var onSuccess: () -> Unit
    lateinit var onFailed: (Any?) -> Unit
}

/**
 * request and the four non-nullable callbacks must be assigned; onPause, onTick and onRecording
 * may stay null.
 */
class StartRecordOptionJSONObject {
    var coreProvideType: String? = null
    var isNeedSoundIntensity: Boolean? = null
    var audioType: String? = null
    var sampleRate: Number? = null
    var channel: Number? = null
    var audioPath: String? = null
    var recordDirPath: String? = null
    var recordName: String? = null
    var forceRecord: Boolean? = null
    var seek: Number? = null
    var ref_length: Number? = null
    var autoRetry: Boolean? = null
    var errIds: UTSArray<Number>? = null
    var max_ogg_delay: Number? = null
    var compress: String? = null
    var serverTimeout: Number? = null
    var duration: Number? = null
    var durationInterval: Number? = null
    var chunkSize: Number? = null
    var isVADEnabled: Boolean? = null
    var customized_sig_url: String? = null
    var customized_sig: UTSJSONObject? = null
    lateinit var request: UTSJSONObject
    lateinit var onStart: () -> Unit
    lateinit var onStartFail: (Any?) -> Unit
    var onPause: (() -> Unit)? = null
    var onTick: ((Number, Number) -> Unit)? = null
    var onRecording: ((Number, Number) -> Unit)? = null
    lateinit var onRecordEnd: () -> Unit
    lateinit var onResult: (Any?) -> Unit
}

/**
 * onStart, onStartFail and onPlayEnd must be set; a null path is allowed and means the last
 * recording.
 */
class PlayOptionJSONObject {
    var path: String? = null
    lateinit var onStart: () -> Unit
    lateinit var onStartFail: (Any?) -> Unit
    lateinit var onPlayEnd: () -> Unit
    var onTick: ((Number, Number) -> Unit)? = null
}
