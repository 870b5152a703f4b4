/*
 * Forwards a web page's photo library request to the native picker under the PCP target and
 * reports each chosen image back to the WebView. execute reads limit, selected, type and session
 * key and calls MiniAppHandler.startPhotoLibraryActivity. sendImage handles exactly one URI per
 * call, and didFinishPhotoLibrary marks the selection as complete. Both format their JSON through
 * MiniAppHandler.createMultiForPcp and post the script to the WebView's UI thread.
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

class GetImagesFromPhotoLibraryForPcpHandler: RequestHandler {
    enum class Keys(val raw: String) {
        INDEX("index"),
        TYPE("type"),
        SESSION_KEY("session_key"),
        IMAGE("image"),
        SELECTED("selected"),
        LIMIT("limit"),
        RESULT("result"),
        APP("app"),
    }

    /**
     * Null data is logged and ignored. Otherwise all four keys must be present with the right JSON
     * types, or get or the casts throw before the picker starts.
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
        val sessionKey = data.get(Keys.SESSION_KEY.raw) as String

        // フォトライブラリ起動
        miniAppHandler.startPhotoLibraryActivity(
            type,
            limit,
            selected,
            TargetType.PCP.value,
            sessionKey
        )
    }

    /**
     * 画像をJavascriptに送信
     */
    fun sendImage(webView: WebView, imageUri: Uri, type: String, sessionKey: String, context: Context) {
        // Unlike the camera handlers, this takes a single URI, so sending several images means one
        // call per image.
        Log.d(imageUri.toString())

        // URIリストに追加
        val index = ImageManager.createImageIndex(imageUri)
        // The URI is stored under its index before encoding, so the index sent to the page is the
        // one ImageManager keeps.
        ImageManager.addImageUri(index, imageUri)

        // プレビュー画質のJPEGに変換し、Base64文字列に変換
        val base64 = ImageManager.encodeToBase64(imageUri, context, ImageQuality.PREVIEW)
        // The message built next has the shape
        // {"getImagesFromPhotoLibraryForPCP":{"index":"5","type":…,"session_key":…,"image":"data:image/jpeg;base64,…"}}
        // for index 5, with the index as a string.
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
            // The call is posted because evaluateJavascript must run on the UI thread. The
            // script's result is discarded.
            webView.evaluateJavascript(multi, null)
        }
    }

    /**
     * 写真選択完了をJavascriptに送信
     */
    fun didFinishPhotoLibrary(webView: WebView, sessionKey: String) {
        // Sends result 1 with the session key. Since it is posted like the images, it runs after
        // image messages that were already queued.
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
         * Also used as the top-level key of every message this handler emits.
         */
        const val name = "getImagesFromPhotoLibraryForPCP"

        private var instance: GetImagesFromPhotoLibraryForPcpHandler? = null

        /**
         * Returns one shared handler, created on first use. The check repeated under the lock
         * keeps racing first calls from making a second one.
         */
        fun getInstance(): GetImagesFromPhotoLibraryForPcpHandler {
            return instance ?: synchronized(this) {
                instance ?: GetImagesFromPhotoLibraryForPcpHandler().also { instance = it }
            }
        }
    }
}
