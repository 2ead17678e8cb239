/*
 * Implements Skegn on Android by driving SkEgnManager, fetched with the application context on
 * every call. requestPermission checks and requests runtime permissions through UTSAndroid.
 * initEngine applies the non-null options to an EngineSetting, registers the init callbacks, then
 * starts either initEngine or initCloudEngine depending on engineType. startRecord builds a fresh
 * RecordSetting and either starts recording or hands over an existing audio file, with an
 * OnRecorderListener forwarding SDK events to the option callbacks. The class holds no fields, so
 * engine, recording and player state all stay inside the SDK.
 */
package uts.sdk.modules.stkouyuSkegn

import com.stkouyu.SkEgnManager
import com.stkouyu.listener.OnInitEngineListener
import com.stkouyu.listener.OnPlayerListener
import com.stkouyu.listener.OnRecorderListener
import com.stkouyu.setting.EngineSetting
import com.stkouyu.setting.RecordSetting
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.substring

class SkegnImpl : Skegn {

    override fun requestPermission(option: RequestPermissionOption): Unit {
        // This is the default set used when the caller gives none. A caller's list replaces it
        // entirely and is not merged with it.
        var permissions : UTSArray<String> = _uA("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
        if (option.permissions != null) {
            permissions = option.permissions!!
        }
        // The !! throws if there is no current activity. If nothing in the list is denied, onGrant
        // runs synchronously with the full list and no system request is made.
        val deniedPermissions = UTSAndroid.getSystemPermissionDenied(UTSAndroid.getUniActivity()!!,permissions)
        if (deniedPermissions.length <= 0) {
            option.onGrant(true, permissions)
        } else {
            // The whole list is requested, not just the denied subset. The first callback's flag
            // and list go to onGrant, and the second's go to onDenied.
            UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permissions, { allRight, grantedList ->
                option.onGrant(allRight, grantedList)
            }, { allRight, deniedList ->
                option.onDenied(allRight, deniedList)
            })
        }
    }

    override fun initEngine(option: InitEngineOption): Unit {
        // Only non-null options are applied below, so an omitted option keeps whatever value this
        // settings object already holds. The listener is attached before either init call.
        val engineSetting = EngineSetting.getInstance(UTSAndroid.getAppContext()!!)
        engineSetting.setOnInitEngineListener(object : OnInitEngineListener {
            override fun onInitStart() {
                option.onStart()
            }

            override fun onInitSuccess() {
                option.onSuccess()
            }

            override fun onInitFail(error: Any?) {
                option.onFailed(error)
            }
        })
        if (option.serverAddress != null) {
            engineSetting.setServerAddress(option.serverAddress!!)
            // Because sdkCfgAddr is applied after this block, an explicit sdkCfgAddr still wins
            // over this clearing.
            engineSetting.setSdkCfgAddr("") // 更换服务器地址后清除 sdkCfg[拿签名串的地址]
        }
        if (option.sdkCfgAddr != null) {
            engineSetting.setSdkCfgAddr(option.sdkCfgAddr!!)
        }
        if (option.connectTimeout != null) {
            // Number.toInt truncates, so a JS value of 2.9 becomes 2. The same conversion applies
            // to every numeric option below.
            engineSetting.setConnectTimeout(option.connectTimeout.toInt())
        }
        if (option.serverTimeout != null) {
            engineSetting.setServerTimeout(option.serverTimeout.toInt())
        }
        if (option.nativeResourcePath != null) {
            engineSetting.setNativeResourcePath(option.nativeResourcePath!!)
        }
        if (option.nativeCNResourcePath != null) {
            engineSetting.setNativeCNResourcePath(option.nativeCNResourcePath!!)
        }
        if (option.isVADEnabled != null) {
            engineSetting.setVADEnabled(option.isVADEnabled!!)
        }
        if (option.logLevel != null) {
            // Setting logLevel turns SDK logging on. However, isSDKLogEnabled is applied
            // afterwards, so logLevel 3 with isSDKLogEnabled false ends with logging off and level
            // 3 stored.
            engineSetting.setSDKLogEnabled(true)
            engineSetting.setLogLevel(option.logLevel.toInt())
        }
        if (option.isSDKLogEnabled != null) {
            engineSetting.setSDKLogEnabled(option.isSDKLogEnabled!!)
        }
        if (option.autoDetectNetwork != null) {
            engineSetting.setAutoDetectNetwork(option.autoDetectNetwork!!)
        }
        if (option.provisionPath != null) {
            engineSetting.setProvisionPath(option.provisionPath!!)
        }
        // The presence of engineType alone picks the path: with it, the type is set and initEngine
        // runs; without it, initCloudEngine runs. appKey, secretKey and userId are passed as given
        // in both cases.
        if (option.engineType != null) {
            engineSetting.setEngineType(option.engineType!!)
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).initEngine(option.appKey, option.secretKey, option.userId, engineSetting)
        } else {
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).initCloudEngine(option.appKey, option.secretKey, option.userId, engineSetting)
        }
    }

    override fun startRecord(option: StartRecordOption): Unit {
        // onTick forwards the Long time and Double volume as Numbers. onRecording forwards
        // vadStatus and soundIntensity as its two numbers. onRecordFail and onScore pass nullable
        // strings to onStartFail and onResult.
        val onRecorderListener = object : OnRecorderListener {
            override fun onRecordStart() {
                option.onStart()
            }

            override fun onRecordFail(error: String?) {
                option.onStartFail(error)
            }

            override fun onPause() {
                option.onPause?.invoke()
            }

            override fun onTick(time: Long, volume: Double) {
                option.onTick?.invoke(time, volume)
            }

            override fun onRecording(vadStatus: Int, soundIntensity: Int) {
                option.onRecording?.invoke(vadStatus, soundIntensity)
            }

            override fun onRecordEnd() {
                option.onRecordEnd()
            }

            override fun onScore(result: String?) {
                option.onResult(result)
            }
        }
        // A new RecordSetting is built for each call, so nothing carries over from a previous
        // recording.
        val recordSetting = RecordSetting()
        /**  -------------------- 此处AudioSource不开放给用户 --------------------- */
        recordSetting.setAudioSource(1) // 0 表示通过语音评测SDK操作录音类, 1 表示使用 官方标准 录音类, 2 表示复合伴奏与人声(录音有回音), 3 表示静音伴奏录人声(录音无回音)
        // coreType is read from the request map and cast to String, so a non-string value throws
        // ClassCastException before recording starts.
        if (option.request["coreType"] != null) {
            recordSetting.setCoreType(option.request["coreType"] as String)
        }
        if (option.coreProvideType != null) {
            recordSetting.setCoreProvideType(option.coreProvideType!!)
        }
        if (option.seek != null) {
            recordSetting.setSeek(option.seek.toInt())
        }
        if (option.ref_length != null) {
            recordSetting.setRef_length(option.ref_length.toInt())
        }
        if (option.autoRetry != null) {
            recordSetting.setAutoRetry(option.autoRetry!!)
        }
        if (option.forceRecord != null) {
            recordSetting.setForceRecord(option.forceRecord!!)
        }
        if (option.recordName != null) {
            // recordName and recordDirPath are overwritten further down whenever audioPath is
            // given.
            recordSetting.setRecordName(option.recordName)
        }
        if (option.recordDirPath != null) {
            recordSetting.setRecordFilePath(option.recordDirPath)
        }
        if (option.errIds != null) {
            recordSetting.setErrIds(option.errIds)
        }
        if (option.isNeedSoundIntensity != null) {
            recordSetting.setNeedSoundIntensity(option.isNeedSoundIntensity)
        }
        if (option.audioType != null) {
            recordSetting.setAudioType(option.audioType)
        }
        if (option.sampleRate != null) {
            recordSetting.setSampleRate(option.sampleRate.toInt())
        }
        if (option.compress != null) {
            recordSetting.setCompress(option.compress)
        }
        if (option.max_ogg_delay != null) {
            recordSetting.setMax_ogg_delay(option.max_ogg_delay.toInt())
        }
        if (option.serverTimeout != null) {
            recordSetting.setServerTimeout(option.serverTimeout.toInt())
        }
        if (option.duration != null) {
            recordSetting.setDuration(option.duration.toInt())
        }
        if (option.durationInterval != null) {
            recordSetting.setDurationInterval(option.durationInterval.toInt())
        }
        if (option.chunkSize != null) {
            recordSetting.setChunkSize(option.chunkSize.toInt())
        }
        if (option.customized_sig_url != null) {
            recordSetting.setCustomized_sig_url(option.customized_sig_url)
        }
        if (option.customized_sig != null) {
            // customized_sig is serialised to a JSON string, whereas customized_sig_url is passed
            // as is.
            recordSetting.setCustomized_sig(JSON.stringify(option.customized_sig)!!)
        }
        // The whole request map is serialised every time, including the coreType already set
        // above.
        recordSetting.setRequest(JSON.stringify(option.request)!!)
        if (option.audioPath != null) {
            val audioPath = option.audioPath
            // For the path /sdcard/a/b.wav the offset is 9, so basePath is /sdcard/a and fileName
            // is /b.wav, keeping the leading slash.
            val offset = audioPath.lastIndexOf("/")
            val basePath = audioPath.substring(0, offset)
            val fileName = audioPath.substring(offset)
            recordSetting.setRecordFilePath(basePath)// 录音保存路径
            recordSetting.setRecordName(fileName)// 录音保存名称
            // With an audioPath, the existing file's setting goes to existsAudioTrans. Otherwise
            // startRecord is used, with the same setting and listener in both cases.
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).existsAudioTrans(recordSetting, onRecorderListener)
        } else {
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).startRecord(recordSetting, onRecorderListener)
        }
    }

    override fun stopRecord(): Unit {
        SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).stopRecord()
    }

    override fun cancelRecord(): Unit {
        SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).cancel()
    }

    override fun startPlay(option: PlayOption): Unit {
        val playerListener = object : OnPlayerListener {
            override fun onPlayStart() {
                option.onStart()
            }

            override fun onPlayFail(error: String?) {
                option.onStartFail(error)
            }

            override fun onPlayEnd() {
                option.onPlayEnd()
            }

            override fun onTick(currentTime: Long, duration: Long) {
                option.onTick?.invoke(currentTime, duration)
            }
        }
        // The listener is registered before either play call, so its callbacks apply to this
        // playback.
        SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).setPlayerListener(playerListener)
        if (option.path != null) {
            // With a path, that file is played. Without one, playback() is called with no path.
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).playWithPath(option.path)
        } else {
            SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).playback()
        }
    }

    override fun stopPlay(): Unit {
        SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).stopPlay()
    }

    override fun getEngineStatus(): Number {
        // The status depends only on whether the manager reports a non-null current engine type;
        // nothing else is checked.
        val currentEngineType = SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).getCurrentEngineType()
        return if (currentEngineType != null) {
            engineStatus.INITIALIZED
        } else {
            engineStatus.UNINITIALIZED
        }
    }

    override fun getLastRecordPath(): String {
        val lastRecordPath = SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).getLastRecordPath()
        // A null path from the SDK becomes an empty string, so callers never receive null.
        return lastRecordPath ?: ""
    }

    /**
     * The SDK is the only thing torn down, because this class has no state of its own to clear.
     */
    override fun deleteEngine(): Unit {
        SkEgnManager.getInstance(UTSAndroid.getAppContext()!!).recycle()
    }
}
