// Stand-in for the uni-app runtime (io.dcloud.uts): only the members this plug-in calls.
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject

open class UTSArray<E> : ArrayList<E>() {
    val length: Int get() = size
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

open class UTSJSONObject : LinkedHashMap<String, Any?>()

object JSON {
    // org.json writes the text; the value is wrapped in an array and the brackets cut off.
    fun stringify(value: Any?): String? = JSONArray().put(JSONObject.wrap(value)).toString().let { it.substring(1, it.length - 1) }
}

fun String.lastIndexOf(search: String): Number = lastIndexOf(search, length)

fun String.substring(start: Number, end: Number? = null): String {
    val a = start.toInt().coerceIn(0, length)
    val b = (end ?: length).toInt().coerceIn(0, length)
    return subSequence(minOf(a, b), maxOf(a, b)).toString()
}
