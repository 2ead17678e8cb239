// Stand-in for the speech-evaluation SDK's settings: holders of what their setters are given.
package com.stkouyu.setting

import android.content.Context
import com.stkouyu.listener.OnInitEngineListener

class EngineSetting private constructor() {
    val values = HashMap<String, Any>()
    var initListener: OnInitEngineListener? = null

    fun setOnInitEngineListener(listener: OnInitEngineListener) { initListener = listener }
    fun setServerAddress(v: String) { values["serverAddress"] = v }
    fun setSdkCfgAddr(v: String) { values["sdkCfgAddr"] = v }
    fun setConnectTimeout(v: Int) { values["connectTimeout"] = v }
    fun setServerTimeout(v: Int) { values["serverTimeout"] = v }
    fun setNativeResourcePath(v: String) { values["nativeResourcePath"] = v }
    fun setNativeCNResourcePath(v: String) { values["nativeCNResourcePath"] = v }
    fun setVADEnabled(v: Boolean) { values["VADEnabled"] = v }
    fun setSDKLogEnabled(v: Boolean) { values["SDKLogEnabled"] = v }
    fun setLogLevel(v: Int) { values["logLevel"] = v }
    fun setAutoDetectNetwork(v: Boolean) { values["autoDetectNetwork"] = v }
    fun setProvisionPath(v: String) { values["provisionPath"] = v }
    fun setEngineType(v: String) { values["engineType"] = v }

    companion object {
        private val instance = EngineSetting()
        fun getInstance(context: Context): EngineSetting = instance
    }
}

class RecordSetting {
    val values = HashMap<String, Any>()

    fun setAudioSource(v: Int) { values["audioSource"] = v }
    fun setCoreType(v: String) { values["coreType"] = v }
    fun setCoreProvideType(v: String) { values["coreProvideType"] = v }
    fun setSeek(v: Int) { values["seek"] = v }
    fun setRef_length(v: Int) { values["ref_length"] = v }
    fun setAutoRetry(v: Boolean) { values["autoRetry"] = v }
    fun setForceRecord(v: Boolean) { values["forceRecord"] = v }
    fun setRecordName(v: String) { values["recordName"] = v }
    fun setRecordFilePath(v: String) { values["recordFilePath"] = v }
    fun setErrIds(v: List<Number>) { values["errIds"] = v }
    fun setNeedSoundIntensity(v: Boolean) { values["needSoundIntensity"] = v }
    fun setAudioType(v: String) { values["audioType"] = v }
    fun setSampleRate(v: Int) { values["sampleRate"] = v }
    fun setCompress(v: String) { values["compress"] = v }
    fun setMax_ogg_delay(v: Int) { values["max_ogg_delay"] = v }
    fun setServerTimeout(v: Int) { values["serverTimeout"] = v }
    fun setDuration(v: Int) { values["duration"] = v }
    fun setDurationInterval(v: Int) { values["durationInterval"] = v }
    fun setChunkSize(v: Int) { values["chunkSize"] = v }
    fun setCustomized_sig_url(v: String) { values["customized_sig_url"] = v }
    fun setCustomized_sig(v: String) { values["customized_sig"] = v }
    fun setRequest(v: String) { values["request"] = v }
}
