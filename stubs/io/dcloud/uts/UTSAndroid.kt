// Stand-in for the uni-app runtime (io.dcloud.uts): the host's Activity and its permissions.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
    /** Handed in by the host, as uni-app does on a device. */
    var activity: Activity? = null

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    fun getSystemPermissionDenied(activity: Activity, permissions: UTSArray<String>): UTSArray<String> =
        permissions.filterTo(UTSArray()) { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

    /** No dialog exists here: it answers from what the activity holds granted. */
    fun requestSystemPermission(activity: Activity, permissions: UTSArray<String>,
                                success: (Boolean, UTSArray<String>) -> Unit, fail: (Boolean, UTSArray<String>) -> Unit) {
        val denied = getSystemPermissionDenied(activity, permissions)
        val granted = permissions.filterTo(UTSArray()) { it !in denied }
        if (granted.isNotEmpty()) success(denied.isEmpty(), granted)
        if (denied.isNotEmpty()) fail(false, denied)
    }
}
