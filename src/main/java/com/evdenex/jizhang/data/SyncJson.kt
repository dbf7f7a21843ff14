package com.evdenex.jizhang.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 同步文件的 JSON 读写（基于系统自带的 org.json）。
 * 读回时整数一律为 Long、小数为 Double，对象为 Map、数组为 List，正合 SyncModel 的宽松读取。
 */
object SyncJson {
    class JsonException(message: String, cause: Throwable? = null) : Exception(message, cause)

    /** Map / List / 字符串 / 数字 / 布尔 / null → JSON 文本。 */
    @Throws(JsonException::class)
    fun write(root: Map<String, Any?>): String = try {
        JSONObject(root).toString()
    } catch (e: JSONException) { throw JsonException(e.message ?: "JSON 写出失败", e) }

    /** JSON 文本 → Map；顶层必须是对象。 */
    @Throws(JsonException::class)
    fun parseObject(text: String): Map<String, Any?> = try {
        toKotlin(JSONObject(text)) as Map<String, Any?>
    } catch (e: JSONException) { throw JsonException(e.message ?: "JSON 格式错误", e) }

    private fun toKotlin(v: Any?): Any? = when (v) {
        is JSONObject -> LinkedHashMap<String, Any?>().also { m -> v.keys().forEach { k -> m[k] = toKotlin(v.get(k)) } }
        is JSONArray -> List(v.length()) { toKotlin(v.get(it)) }
        JSONObject.NULL -> null
        is Int -> v.toLong()   // org.json 把小整数读成 Int，SyncModel 只认 Long
        else -> v
    }
}
