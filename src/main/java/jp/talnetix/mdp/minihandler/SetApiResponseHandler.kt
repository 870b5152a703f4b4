/*
 * Caches an API response supplied by the miniapp. The request's url, header and body and the
 * response JSON are copied into an ApiResponseRecord, which is handed to DataManager.add. A null
 * payload or a missing request, response or url ends the call after logging. Header and body are
 * read with getJSONObject, so they must be present as objects.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.data.ApiResponseRecord
import jp.talnetix.mdp.util.Log

import org.json.JSONObject

/**
 * handler setApiResponse
 */
class SetApiResponseHandler: RequestHandler {

    enum class Keys(val raw: String) {
        BODY("body"),
        HEADER("header"),
        REQUEST("request"),
        RESPONSE("response"),
        URL("url")
    }

    override fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        if (data == null) {
            Log.d("no value")
            return
        }

        Log.d("value:${data}")

        if (!data.has(GetApiResponseHandler.Keys.REQUEST.raw)) {
            Log.d("no request")
            return
        }
        // getJSONObject throws JSONException if the value is present but is not an object.
        val request = data.getJSONObject(Keys.REQUEST.raw)

        if (!data.has(GetApiResponseHandler.Keys.RESPONSE.raw)) {
            Log.d("no response")
            return
        }
        val response = data.getJSONObject(Keys.RESPONSE.raw)

        if (!request.has(Keys.URL.raw)) {
            Log.d("no url")
            return
        }
        // getString coerces a url that is not a string, such as a number, to its text form.
        val url = request.getString(Keys.URL.raw)

        val apiResponseRecord = ApiResponseRecord()

        apiResponseRecord.url = url

        // Unlike url, header and body are not checked first; a missing one throws JSONException
        // and nothing is stored.
        val header = request.getJSONObject(Keys.HEADER.raw)
        apiResponseRecord.setHeader(header)

        val body = request.getJSONObject(Keys.BODY.raw)
        apiResponseRecord.setBody(body)

        // The response is stored as JSON text; header and body in the form getApiResponse looks up.
        val responseJson = response.toString()
        apiResponseRecord.response = responseJson

        // The record is added only after every field is set, so an exception above leaves
        // DataManager unchanged.
        DataManager.add(apiResponseRecord)
    }

    companion object {
        const val name = "setApiResponse"

        private var instance: SetApiResponseHandler? = null
        fun getInstance(): SetApiResponseHandler  =
            instance ?: synchronized(this) {
                instance ?: SetApiResponseHandler().also { instance = it }
            }
    }
}
