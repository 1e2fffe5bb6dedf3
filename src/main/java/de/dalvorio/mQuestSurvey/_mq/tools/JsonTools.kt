package de.dalvorio.mQuestSurvey._mq.tools

import org.json.JSONArray
import org.json.JSONObject

class JsonTools {

    companion object {
        val it = JsonTools()
    }

    /**
     * The value at a dotted key path ("a.b.0.c", a number indexes a list) as text, "" when the path
     * leads nowhere.
     */
    fun resolve(keyPath: String, json: JSONObject): String {
        var value: Any? = json
        for (key in keyPath.split('.')) {
            value = when (value) {
                is JSONObject -> value.opt(key)
                is JSONArray -> value.opt(key.toIntOrNull() ?: -1)
                else -> null
            }
        }
        return value?.toString() ?: ""
    }
}
