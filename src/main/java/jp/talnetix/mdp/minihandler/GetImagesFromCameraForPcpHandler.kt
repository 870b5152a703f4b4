/*
 * Sends a web page's request for camera photos to the native camera and sends the photos back into
 * the same WebView, always tagged with the PCP target. execute reads limit, selected, type and
 * session key from the request and passes them to MiniAppHandler.startCameraActivity. sendImage
 * and didFinishCamera carry the results back. Every outgoing message is a JSON object keyed by
 * name, wrapped by MiniAppHandler.createMultiForPcp, and posted to the WebView's UI thread.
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

class GetImagesFromCameraForPcpHandler: RequestHandler {
    enum class Keys(val raw: String) {
        INDEX("index"),
        TYPE("type"),
        SESSION_KEY("session_key"),
        IMAGE("image"),
        SELECTED("selected"),
        LIMIT("limit"),
        RESULT("result"),
        APP("app")
    }

    /**
     * A null request is only logged and the camera is not started. A missing key makes
     * JSONObject.get throw, and a value of another JSON type makes a cast throw, so limit and
     * selected must arrive as integers and type and session_key as strings.
     */
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        // パラメータ収集
        Log.d()

        if (data == null) {
            Log.d("no data")
            return
        }

        // パラメータ取得
        val limit = data.get(Keys.LIMIT.raw) as Int
        val selected = data.get(Keys.SELECTED.raw) as Int
        val type = data.get(Keys.TYPE.raw) as String
        val sessionKey = data.get(GetImagesFromPhotoLibraryHandler.Keys.SESSION_KEY.raw) as String

        // カメラ起動
        miniAppHandler.startCameraActivity(type, limit, selected, TargetType.PCP.value, sessionKey)
    }

    /**
     * 画像リストをJavascriptに送信
     */
    fun sendImage(webView: WebView, imageUris: List<Uri>, type: String, sessionKey: String, context: Context) {
        Log.d()

        // Each URI gets its own JavaScript call, so an empty list sends nothing and three photos
        // give three messages in list order.
        for (uri in imageUris) {
            Log.d(uri.toString())

            // URIリストに追加
            val index = ImageManager.createImageIndex(uri)
            // The index is stored with ImageManager before encoding, so the page receives the same
            // index that ImageManager keeps for this URI.
            ImageManager.addImageUri(index, uri)

            // プレビュー画質のJPEGに変換し、Base64文字列に変換
            val base64 = ImageManager.encodeToBase64(uri, context, ImageQuality.PREVIEW)
            // The message built next, for index 3, reads
            // {"getImagesFromCameraForPCP":{"index":"3","type":…,"session_key":…,"image":"data:image/jpeg;base64,…"}},
            // with the index sent as a string.
            Log.d("base64: ${base64.length} ${base64}")

            // JavaScriptに渡す内容を作成
            // 指定フォーマット：{index, type, session_key, image}
            var json: String = JSONObject().put(name, JSONObject()
                .put(Keys.INDEX.raw, "${index}")
                .put(Keys.TYPE.raw, type)
                .put(Keys.SESSION_KEY.raw, sessionKey)
                .put(Keys.IMAGE.raw, "data:image/jpeg;base64,${base64}")).toString()

            // マルチ向けフォーマットに整形
            var multi = MiniAppHandler.createMultiForPcp(json)

            Log.d("multi: ${multi}")

            // JavaScript実行
            webView.post {
                // evaluateJavascript must run on the WebView's UI thread, so the call is posted.
                // Posted calls run in the order they were queued, and the script result is
                // ignored.
                webView.evaluateJavascript(multi, null)
            }
        }
    }

    /**
     * カメラ終了をJavascriptに送信
     */
    fun didFinishCamera(webView: WebView, sessionKey: String) {
        // result is always 1. Because it goes through the same post queue, it arrives after any
        // image messages that were already posted.
        Log.d(sessionKey)
        // JavaScriptに渡す内容を作成
        val json = JSONObject().put(name, JSONObject()
            .put(Keys.RESULT.raw, 1)
            .put(Keys.SESSION_KEY.raw, sessionKey)).toString()

        // マルチ向けフォーマットに整形
        var multi = MiniAppHandler.createMultiForPcp(json)
        Log.d("multi: ${multi}")
        // JavaScript実行
        webView.post {
            webView.evaluateJavascript(multi, null)
        }
    }

    companion object {
        /**
         * Also serves as the top-level JSON key of every message this handler sends.
         */
        const val name = "getImagesFromCameraForPCP"

        private var instance: GetImagesFromCameraForPcpHandler? = null

        /**
         * Creates one shared handler on first use. The second null check inside the lock stops two
         * threads that both saw null from building two instances.
         */
        fun getInstance(): GetImagesFromCameraForPcpHandler {
            return instance ?: synchronized(this) {
                instance ?: GetImagesFromCameraForPcpHandler().also { instance = it }
            }
        }
    }
}
