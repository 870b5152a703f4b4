/*
 * Calls action on each JSONArray element in index order; non-object elements make getJSONObject
 * throw.
 */
package jp.talnetix.mdp.util

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.forEach(action: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        action(getJSONObject(i))
    }
}
