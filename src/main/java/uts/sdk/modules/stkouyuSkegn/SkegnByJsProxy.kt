/*
 * Adapts a Skegn implementation to calls from the JavaScript side. Methods that take an option
 * read the fields of a JSON-object option and pass them positionally into the matching native
 * option type. Each JS callback is wrapped in a lambda that forwards its arguments unchanged.
 * Methods without options delegate directly to the wrapped instance, and the getters return its
 * values as they are. The proxy keeps no state apart from that instance, so any required call
 * order, such as initialising before recording, comes from the wrapped Skegn.
 */
package uts.sdk.modules.stkouyuSkegn

import io.dcloud.uts.UTSArray

@Suppress("invisible_member", "invisible_reference", "UNUSED_PARAMETER")
class SkegnByJsProxy (ins: Skegn) {
    /**
     * The wrapped Skegn that receives every call. It is public and mutable, so replacing it
     * redirects all later calls.
     */
    var __instance: Skegn = ins

    fun requestPermissionByJs (option: RequestPermissionOptionJSONObject): Unit {
        // The grant and deny lambdas pass the boolean flag and the permission list straight
        // through, without converting either.
        this.__instance.requestPermission(
            RequestPermissionOption(
            option.permissions,
            { granted: Boolean, grantedList: UTSArray<String> ->
            option.onGrant(granted, grantedList)
            },
            { denied: Boolean, deniedList: UTSArray<String> ->
            option.onDenied(denied, deniedList)
            }
        ))
    }

    fun initEngineByJs (option: InitEngineOptionJSONObject): Unit {
        // The arguments are positional, so adding or reordering a field in InitEngineOption needs
        // the same change here. The three trailing lambdas map start, success and failure in that
        // order.
        this.__instance.initEngine(
            InitEngineOption(
            option.engineType,
            option.languages,
            option.serverAddress,
            option.sdkCfgAddr,
            option.connectTimeout,
            option.serverTimeout,
            option.nativeResourcePath,
            option.nativeCNResourcePath,
            option.isVADEnabled,
            option.isSDKLogEnabled,
            option.logLevel,
            option.autoDetectNetwork,
            option.provisionPath,
            option.isOutputLog,
            option.customized_avaudiosession,
            option.appKey,
            option.secretKey,
            option.userId,
            { option.onStart() },
            { option.onSuccess() },
            { error: Any? ->
            option.onFailed(error)
            }
        ))
    }

    fun startRecordByJs (option: StartRecordOptionJSONObject): Unit {
        // onPause, onTick and onRecording are called with ?. so JS may omit them. onStart,
        // onStartFail, onRecordEnd and onResult are called directly, so those fields are
        // non-nullable.
        this.__instance.startRecord(
            StartRecordOption(
            option.coreProvideType,
            option.isNeedSoundIntensity,
            option.audioType,
            option.sampleRate,
            option.channel,
            option.audioPath,
            option.recordDirPath,
            option.recordName,
            option.forceRecord,
            option.seek,
            option.ref_length,
            option.autoRetry,
            option.errIds,
            option.max_ogg_delay,
            option.compress,
            option.serverTimeout,
            option.duration,
            option.durationInterval,
            option.chunkSize,
            option.isVADEnabled,
            option.customized_sig_url,
            option.customized_sig,
            option.request,
            { option.onStart() },
            { error: Any? ->
            option.onStartFail(error)
            },
            { option.onPause?.invoke() },
            { time: Number, volume: Number ->
            option.onTick?.invoke(time,volume)
            },
            { time: Number, volume: Number ->
            option.onRecording?.invoke(time,volume)
            },
            { option.onRecordEnd() },
            { result: Any? ->
            option.onResult(result)
            }
        ))
    }

    fun stopRecordByJs (): Unit {
        this.__instance.stopRecord()
    }

    fun cancelRecordByJs (): Unit {
        this.__instance.cancelRecord()
    }

    fun startPlayByJs (option: PlayOptionJSONObject): Unit {
        // The failure lambda forwards the error through the implicit it. Only onTick is optional
        // here.
        this.__instance.startPlay(
            PlayOption(
            option.path,
            { option.onStart() },
            { option.onStartFail(it) },
            { option.onPlayEnd() },
            { currentTime: Number, duration: Number ->
                option.onTick?.invoke(currentTime, duration)
            }
        ))
    }

    fun stopPlayByJs (): Unit {
        this.__instance.stopPlay()
    }

    /**
     * Returns the wrapped instance's number unchanged; with SkegnImpl it is one of the
     * engineStatus constants.
     */
    fun getEngineStatusByJs (): Number {
        return this.__instance.getEngineStatus()
    }

    fun getLastRecordPathByJs (): String {
        return this.__instance.getLastRecordPath()
    }

    fun deleteEngineByJs (): Unit {
        this.__instance.deleteEngine()
    }


}
