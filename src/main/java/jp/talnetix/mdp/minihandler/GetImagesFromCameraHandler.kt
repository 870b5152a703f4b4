/*
 * Handles a web page's request for camera photos and returns the photos to the WebView, with the
 * target app taken from the request. execute reads limit, selected, type, session key and an
 * optional app value, then calls MiniAppHandler.startCameraActivity. sendImage pushes one message
 * per photo, and didFinishCamera closes the round. Both wrap their JSON with
 * MiniAppHandler.createMulti and post the script to the WebView's UI thread.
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

class GetImagesFromCameraHandler: RequestHandler {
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
     * With null data nothing happens beyond a log line. Missing required keys make JSONObject.get
     * throw, and values of the wrong JSON type make the casts throw.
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

        // app is optional. Without it the default TargetType.APP.value is used, and when it is
        // present it must be a string or the cast throws.
        var app = TargetType.APP.value
        if (data.has(Keys.APP.raw)) {
            app = data.get(Keys.APP.raw) as String
        }

        // カメラ起動
        miniAppHandler.startCameraActivity(type, limit, selected, app, sessionKey)
    }

    /**
     * 画像リストをJavascriptに送信
     */
    fun sendImage(webView: WebView, imageUris: List<Uri>, type: String, sessionKey: String, context: Context) {
        Log.d()

        // The loop sends one JavaScript call per URI in list order, and an empty list produces no
        // call at all.
        for (uri in imageUris) {
            Log.d(uri.toString())

            // URIリストに追加
            val index = ImageManager.createImageIndex(uri)
            // The URI is registered under its index first, so the index in the message matches the
            // one ImageManager holds.
            ImageManager.addImageUri(index, uri)

            // プレビュー画質のJPEGに変換し、Base64文字列に変換
            val base64 = ImageManager.encodeToBase64(uri, context, ImageQuality.PREVIEW)
            // The payload below is {"getImagesFromCamera":{"index":"<index as
            // text>","type","session_key","image":"data:image/jpeg;base64,…"}}, so the index
            // reaches the page as a string.
            Log.d("base64: ${base64.length} ${base64}")

            // JavaScriptに渡す内容を作成
            // 指定フォーマット：{index, type, session_key, image}
            var json: String = JSONObject().put(name, JSONObject()
                .put(Keys.INDEX.raw, "${index}")
                .put(Keys.TYPE.raw, type)
                .put(Keys.SESSION_KEY.raw, sessionKey)
                .put(Keys.IMAGE.raw, "data:image/jpeg;base64,${base64}")).toString()

            // マルチ向けフォーマットに整形
            var multi = MiniAppHandler.createMulti(json)

            Log.d("multi: ${multi}")

            // JavaScript実行
            webView.post {
                // Posting moves the call onto the UI thread that evaluateJavascript requires, and
                // the queue keeps messages in the order they were sent.
                webView.evaluateJavascript(multi, null)
            }
        }
    }

    /**
     * カメラ終了をJavascriptに送信
     */
    fun didFinishCamera(webView: WebView, sessionKey: String) {
        // Signals the end of the camera round with result 1 and the session key. Queued behind
        // earlier posts, it follows any image messages already posted.
        Log.d(sessionKey)
        // JavaScriptに渡す内容を作成
        val json = JSONObject().put(name, JSONObject()
            .put(Keys.RESULT.raw, 1)
            .put(Keys.SESSION_KEY.raw, sessionKey)).toString()

        // マルチ向けフォーマットに整形
        var multi = MiniAppHandler.createMulti(json)
        Log.d("multi: ${multi}")
        // JavaScript実行
        webView.post {
            webView.evaluateJavascript(multi, null)
        }
    }

    companion object {
        /**
         * Also the top-level key of each message, which lets the page tell this handler's replies
         * apart.
         */
        const val name = "getImagesFromCamera"

        private var instance: GetImagesFromCameraHandler? = null

        /**
         * Lazily builds the single shared handler. The re-check under the lock keeps concurrent
         * first calls from creating two.
         */
        fun getInstance(): GetImagesFromCameraHandler {
            return instance ?: synchronized(this) {
                instance ?: GetImagesFromCameraHandler().also { instance = it }
            }
        }
    }
}
