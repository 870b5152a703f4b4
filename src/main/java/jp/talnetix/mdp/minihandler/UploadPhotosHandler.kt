/*
 * Handles the uploadPhotos request from a mini app's WebView. It reads the keys, the function name
 * and the image indexes from the request JSON, looks up each image's URI, base64-encodes the image
 * and uploads it as a JPEG data URL, one image at a time. Each upload adds 1 or 0 to a result list
 * and, on success, adds the response body to a file list, while errors go to MiniAppLog. After the
 * loop the URI map is reset, and both lists plus the function name are passed back to the page
 * through evaluateJavascript on the UI thread.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.ImageManager
import jp.talnetix.mdp.model.ImageQuality
import jp.talnetix.mdp.model.MiniAppLog
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * 画像アップロード API
 **/
class UploadPhotosHandler: RequestHandler {
    companion object {
        const val name = "uploadPhotos"

        /**
         * Lazily created single instance returned to every caller of getInstance.
         */
        private var instance: UploadPhotosHandler? = null
        fun getInstance(): UploadPhotosHandler {
            if (instance != null) {
                return instance!!
            }
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a handler.
            synchronized(this) {
                if (instance == null) {
                    instance = UploadPhotosHandler()
                }
                return instance!!
            }
        }
    }

    /**
     * Key strings used both to read the request and to build the response script.
     */
    enum class Keys(val raw: String) {
        AuthorizedKey("authorized_key"),
        FileNames("file_names"),
        FUNCTION("function"),
        INDEXES("indexes"),
        IsSuccess("is_success"),
        SessionKey("session_key"),
    }

    /**
     * uploadPhotos 処理実行
     * @param webView webView
     * @param data パラメータデータ
     * @param miniAppHandler 実行元miniAppHandler
     **/
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        // A null payload ends the request with no callback to the page.
        if (data == null) {
            Log.d("no data")
            return
        }

        /**
         * json 受け取り
         * {
         *     "authorized_key": ""
         *     "session_key": ""
         *     "function": ""
         *     "indexes": [0, 1, 2]
         * }
         */
        val authorizedKey = data[Keys.AuthorizedKey.raw] as String
        Log.d("authorizedKey: $authorizedKey")
        val sessionKey = data[Keys.SessionKey.raw] as String
        Log.d("sessionKey: $sessionKey")
        val function = data[Keys.FUNCTION.raw] as String
        Log.d("function: $function")
        // Like the string keys above, indexes must be present and must be a JSON array, or the
        // lookup or cast throws before any upload starts.
        val indexes = data[Keys.INDEXES.raw] as JSONArray
        Log.d("indexes: $indexes")

        // Results get one entry per attempted upload, and an index with no URI adds none. For
        // indexes [0,1,2] where 1 has no URI and 2 fails, results are [1,0] and files holds only
        // the first body.
        val uploadedResults = mutableListOf<Int>()
        val uploadedFiles = mutableListOf<String>()
        // 選択された画像を一つずつアップロード
        runBlocking {
            // runBlocking holds the calling thread until every index is processed;
            // indexes[i].toString() turns an entry such as 2 into the lookup key "2".
            for (i in 0 until indexes.length()) {
                Log.d("indexes[$i]: ${indexes[i]}")
                // 画像ファイルを取得
                val uri = ImageManager.getImageUrl(indexes[i].toString())
                if (uri != null) {
                    // 画像データをbase64形式にエンコード
                    val context = MDPApplication.instance.applicationContext
                    val encodedImage = ImageManager.encodeToBase64(uri, context, ImageQuality.HI)
                    // アップロードと結果取得をコルーチンで行う
                    async {
                        val response = NetworkManager.userImageUpload(authorizedKey, "data:image/jpeg;base64,$encodedImage", function)
                        val result = response.body
                        if (response.isSuccess && result != null) {
                            uploadedFiles.add(result)
                            uploadedResults.add(1)
                        } else {
                            uploadedResults.add(0)
                            MiniAppLog.e(authorizedKey, TargetType.APP, sessionKey, "uploadPhotos: userImageUpload failed [${response.message}]")
                        }
                    }.await()
                } else {
                    MiniAppLog.e(authorizedKey, TargetType.APP, sessionKey, "uploadPhotos: no image url [${indexes[i]}]")
                }
            }
            // The reset runs once every index is handled, whatever the upload outcomes.
            ImageManager.resetImageUriMap()
            uploadFinished(webView, uploadedResults.toList(), uploadedFiles.toList(), function)
        }
    }

    /**
     * アップロード完了通知
     * @param webView webView
     * @param uploadedResults 画像アップロード結果
     * @param uploadedFiles アップロードした画像ファイルパス
     * @param function function
     **/
    private fun uploadFinished(webView: WebView, uploadedResults: List<Int>, uploadedFiles: List<String>, function: String) {
        Log.d()
        // Results [1,0] and files ["a.jpg"] with function cb give
        // {"uploadPhotos":{"is_success":[1,0],"file_names":["a.jpg"],"function":"cb"}}.
        val results = JSONArray(uploadedResults).toString()
        val files = JSONArray(uploadedFiles).toString()
        val script = """
            { "uploadPhotos": { "${Keys.IsSuccess.raw}": $results, "${Keys.FileNames.raw}": $files, "${Keys.FUNCTION.raw}":${JSONObject.quote(function)} } }
            """.trimIndent()
        Log.d(script)
        val callback = MiniAppHandler.createResponse(script)
        Log.d("response: $callback")
        // evaluateJavascript must run on the WebView's UI thread, so the call is posted there.
        webView.post{
            webView.evaluateJavascript(callback, null)
        }
    }
}
