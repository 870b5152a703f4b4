/*
 * Bridges a web page's getImagesFromPhotoLibrary request to the native photo library. execute
 * passes the request parameters to miniAppHandler.startPhotoLibraryActivity and returns without
 * replying. Results reach the page later as separate messages built by MiniAppHandler.createMulti.
 * sendImage sends one image per call, and didFinishPhotoLibrary sends result 1. Both echo the
 * session key, and both run their script through webView.post so that evaluateJavascript executes
 * on the WebView's UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import jp.talnetix.mdp.model.ImageManager
import jp.talnetix.mdp.model.ImageQuality
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class GetImagesFromPhotoLibraryHandler : RequestHandler {
    enum class Keys(val raw: String) {
        APP("app"),
        IMAGE("image"),
        INDEX("index"),
        LIMIT("limit"),
        RESULT("result"),
        SELECTED("selected"),
        SESSION_KEY("session_key"),
        TYPE("type")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        if (data == null) {
            Log.d("no data")
            return
        }
        // JSONObject.get throws JSONException if limit, selected, type or session_key is absent.
        // The casts throw ClassCastException if a value has another type, for example limit sent
        // as the string "3".
        val limit = data[Keys.LIMIT.raw] as Int
        val selected = data[Keys.SELECTED.raw] as Int
        val type = data[Keys.TYPE.raw] as String
        val sessionKey = data[Keys.SESSION_KEY.raw] as String
        // app defaults to TargetType.APP.value and is replaced only when the request carries an
        // app string.
        var app = TargetType.APP.value
        if (data.has(GetImagesFromCameraHandler.Keys.APP.raw)) {
            app = data[GetImagesFromCameraHandler.Keys.APP.raw] as String
        }

        miniAppHandler.startPhotoLibraryActivity(type, limit, selected, app, sessionKey)
    }

    fun sendImage(webView: WebView, imageUri: Uri, type: String, sessionKey: String, context: Context) {
        Log.d(imageUri.toString())
        // The index is registered against the URI in ImageManager before encoding. Only the
        // PREVIEW-quality base64 is sent, together with the index, type and session key.
        val index = ImageManager.createImageIndex(imageUri)
        ImageManager.addImageUri(index, imageUri)
        val base64 = ImageManager.encodeToBase64(imageUri, context, ImageQuality.PREVIEW)
        Log.d("base64: ${base64.length} $base64")
        val json = """{ "$name": { "${Keys.INDEX.raw}":"$index", "${Keys.TYPE.raw}":"$type", "${Keys.SESSION_KEY.raw}":"$sessionKey", "${Keys.IMAGE.raw}":"data:image/jpeg;base64,$base64" } }"""
        val result = MiniAppHandler.createMulti(json)
        Log.d("multi: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    fun didFinishPhotoLibrary(webView: WebView, sessionKey: String) {
        Log.d(sessionKey)
        val json = """{ "$name": { "${Keys.RESULT.raw}":1, "${Keys.SESSION_KEY.raw}":"$sessionKey" } }"""
        val result = MiniAppHandler.createMulti(json)
        Log.d("multi: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    companion object {
        const val name = "getImagesFromPhotoLibrary"
        private var instance: GetImagesFromPhotoLibraryHandler? = null
        fun getInstance(): GetImagesFromPhotoLibraryHandler = instance ?: synchronized(this) {
            instance ?: GetImagesFromPhotoLibraryHandler().also { instance = it }
        }
    }
}
