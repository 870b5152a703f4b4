/*
 * Answers a web page's request for a stored API response. The input must contain request.url, and
 * it may carry header and body objects. These fill an ApiResponseRecord that is passed to
 * DataManager.get. The record returned supplies the echoed request and the response text. The
 * reply is {"getApiResponse":{"request":{...},"response":{...}}}, evaluated in the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.data.ApiResponseRecord
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetApiResponseHandler: RequestHandler {
    /**
     * The raw strings serve both as the keys read from the input and as the keys written to the
     * reply.
     */
    enum class Keys(val raw:String){
        BODY("body"),
        HEADER("header"),
        REQUEST("request"),
        RESPONSE("response"),
        URL("url")
    }
    companion object {
        private var _instance: GetApiResponseHandler? = null
        const val name = "getApiResponse"
        fun getInstance(): GetApiResponseHandler {
            return _instance ?: synchronized(this) {
                _instance ?: GetApiResponseHandler().also { _instance = it }
            }
        }
    }

    override fun execute(
        webView: WebView,
        data: JSONObject?,
        miniAppHandler: MiniAppHandler
    ) {
        Log.d()
        // A null input, a missing request or a missing url returns after logging only, so the page
        // gets no script at all.
        if(data == null){
            Log.d("no value")
            return
        }
        Log.d("value:$data")
        if(!data.has(Keys.REQUEST.raw)){
            Log.d("no request")
            return
        }

        val requestData = data.getJSONObject(Keys.REQUEST.raw)
        if(!requestData.has(Keys.URL.raw)){
            Log.d("no url")
            return
        }
        // The cast throws if url holds anything other than a string, such as a number.
        val url = requestData[Keys.URL.raw] as String

        val apiResponseRecord = ApiResponseRecord()
        apiResponseRecord.url = url
        if(requestData.has(Keys.HEADER.raw)){
            // getJSONObject throws if header or body is present but is not a JSON object.
            val header = requestData.getJSONObject(Keys.HEADER.raw)
            apiResponseRecord.setHeader(header)
        }
        if(requestData.has(Keys.BODY.raw)){
            val body = requestData.getJSONObject(Keys.BODY.raw)
            apiResponseRecord.setBody(body)
        }

        val resultRecord = DataManager.get(apiResponseRecord)
        val request = JSONObject()
        request.put(Keys.URL.raw, resultRecord.url)
        // An empty header is sent as the string "null", not as a JSON null; body follows the same
        // rule below.
        request.put(Keys.HEADER.raw, if(resultRecord.header.isEmpty()){
            "null"
        } else {
            resultRecord.header
        })
        request.put(Keys.BODY.raw, if (resultRecord.body.isNotEmpty()) resultRecord.body else "null")
        // Turns "<null>" tokens into null so the text parses. If the result is not a JSON object,
        // the constructor throws.
        val resultString = resultRecord.response.replace("<null>","null")
        val response = JSONObject(resultString)
        val responseData = JSONObject()
        responseData.put(Keys.REQUEST.raw, request)
        responseData.put(Keys.RESPONSE.raw, response)
        val wrap = JSONObject()
        wrap.put(GetApiResponseHandler.name,responseData)
        val json = wrap.toString()
        val script = MiniAppHandler.createResponse(json)
        Log.d("script: $script")
        webView.post {
            // The callback only logs the value the script returns.
            webView.evaluateJavascript(script) { value: String? ->
                Log.d("Completed Javascript evaluation.")
                Log.d("Result: $value")
            }
        }
    }
}
