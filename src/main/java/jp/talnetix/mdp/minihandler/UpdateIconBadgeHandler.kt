/*
 * Handles the "updateIconBadge" request by reading the "number" key from the request data, parsing
 * it as an integer and logging it. It returns early, before any parsing, if the data is null or
 * MDPContext.context is unset.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext
import org.json.JSONException
import org.json.JSONObject

class UpdateIconBadgeHandler : RequestHandler {

    companion object{
        const val name = "updateIconBadge"
        private var instance: UpdateIconBadgeHandler? = null

        fun getInstance() : UpdateIconBadgeHandler{
            return instance
                ?: synchronized(this){
                    instance?: UpdateIconBadgeHandler().also { instance = it }
                }
        }
    }

    @Throws(JSONException::class)
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        data ?: run {
            Log.d("no data")
            return
        }

        MDPContext.context ?: run{
            Log.d("no context")
            return
        }
        // get throws JSONException when "number" is absent. The cast fails if the value is not a
        // JSON string, such as the bare number 3. parseInt throws on text like "abc", while "5"
        // becomes 5.
        val value = data.get(Name.Number.value)
        val number = Integer.parseInt(value as String)

        Log.d("number: $number")
    }

    // definition of key in function
    enum class Name(val value: String) {
        /**
         * Enum entries hold the request's JSON key names.
         */
        Number("number")
    }
}
