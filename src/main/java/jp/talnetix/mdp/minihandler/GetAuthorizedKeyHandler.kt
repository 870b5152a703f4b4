/*
 * Replies to the getAuthorizedKey request with the stored authorized key and at most one pending
 * deep link from DataManager. A push payload takes precedence over a dynamic link. Whichever is
 * reported is cleared, so it is handed to the page only once. Otherwise deep_link is an empty
 * object.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class GetAuthorizedKeyHandler: RequestHandler {
    enum class Name(val value: String) {
        AuthorizedKey("authorized_key"),
        DeepLink("deep_link"),
        Type("type"),
        Data("data")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        // quote escapes the key and adds the surrounding quotes; a null key becomes "".
        val authorizedKey = JSONObject.quote(DataManager.authorizedKey ?: "")
        var json: String
        if(DataManager.pushPayload != null) {
            json = "{ \"$name\": { \"${Name.AuthorizedKey.value}\":$authorizedKey, " +
                    "\"${Name.DeepLink.value}\":{ " +
                    "\"${Name.Type.value}\":\"push\"," +
                    "\"${Name.Data.value}\":${toJsonValue(DataManager.pushPayload)} " +
                    "} } }"
            // Clearing the payload after building the reply stops the next call from reporting the
            // same push again; any pending dynamic link stays for a later call.
            DataManager.pushPayload = null
        }
        else if(DataManager.dynamicLink != null) {
            json = "{ \"$name\": { \"${Name.AuthorizedKey.value}\":$authorizedKey, " +
                    "\"${Name.DeepLink.value}\":{ " +
                    "\"${Name.Type.value}\":\"dynamic_link\"," +
                    "\"${Name.Data.value}\":${JSONObject.quote(DataManager.dynamicLink.toString())} " +
                    "} } }"
            // Cleared so the link is reported once; reached only when no push payload was pending.
            DataManager.dynamicLink = null
        }
        else {
            json = "{ \"$name\": { \"${Name.AuthorizedKey.value}\":$authorizedKey, " +
                    "\"${Name.DeepLink.value}\":{} } }"
        }

        val response = MiniAppHandler.createResponse(json)
        Log.d("response: $response")
        webView.post { webView.evaluateJavascript(response, null) }
    }

    /**
     * Embeds a value as JSON: text that parses as an object or array goes in as is, and anything
     * else becomes a quoted string. For example {"a":1} stays an object, while 42 or abc turn into
     * "42" and "abc". Unparseable text also falls back to a quoted string.
     */
    private fun toJsonValue(raw: Any?): String {
        val text = raw.toString()
        return try {
            when (val value = JSONTokener(text).nextValue()) {
                is JSONObject, is JSONArray -> value.toString()
                else -> JSONObject.quote(text)
            }
        } catch (e: JSONException) {
            JSONObject.quote(text)
        }
    }

    companion object {
        const val name = "getAuthorizedKey"
        private var instance: GetAuthorizedKeyHandler? = null
        fun getInstance(): GetAuthorizedKeyHandler =
            instance ?: synchronized(this) {
                instance ?: GetAuthorizedKeyHandler().also { instance = it }
            }
    }
}
