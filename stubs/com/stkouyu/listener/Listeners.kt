// Stand-in for the speech-evaluation SDK's listeners: the methods this plug-in overrides.
package com.stkouyu.listener

interface OnInitEngineListener {
    fun onInitStart()
    fun onInitSuccess()
    fun onInitFail(error: Any?)
}

interface OnRecorderListener {
    fun onRecordStart()
    fun onRecordFail(error: String?)
    fun onPause()
    fun onTick(time: Long, volume: Double)
    fun onRecording(vadStatus: Int, soundIntensity: Int)
    fun onRecordEnd()
    fun onScore(result: String?)
}

interface OnPlayerListener {
    fun onPlayStart()
    fun onPlayFail(error: String?)
    fun onPlayEnd()
    fun onTick(currentTime: Long, duration: Long)
}
