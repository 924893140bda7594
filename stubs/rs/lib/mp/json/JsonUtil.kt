// Stand-in for the engine's JSON helpers, on kotlinx-serialization-json.
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull

object JsonUtil {
    fun parseOrNull(json: String): JsonElement? =
        try {
            Json.parseToJsonElement(json)
        } catch (e: IllegalArgumentException) {
            null
        }

    fun getFloat(data: JsonObject, key: String, default: Float): Float =
        (data[key] as? JsonPrimitive)?.floatOrNull ?: default

    fun getObjectOrNull(data: JsonObject, key: String): JsonObject? = data[key] as? JsonObject

    fun putNumber(map: MutableMap<String, JsonElement>, key: String, value: Number) {
        map[key] = JsonPrimitive(value)
    }

    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) = putNumber(map, key, value)

    fun putJson(map: MutableMap<String, JsonElement>, key: String, value: JsonElement) {
        map[key] = value
    }

    fun stringify(element: JsonElement): String = element.toString()
}
