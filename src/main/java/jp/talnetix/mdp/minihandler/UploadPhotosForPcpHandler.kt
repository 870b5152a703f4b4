/*
 * Handles a web view request that uploads a list of images one at a time and reports the result of
 * each back to the page. The request JSON supplies two keys, a mode string and an array of image
 * ids. Each id is looked up in ImageManager, encoded as base64 and sent through NetworkManager. A
 * FileData entry is added for every id. When the loop ends, the image URI map is cleared and the
 * collected results are serialized and evaluated as JavaScript in the same WebView.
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
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

//
// # 引数の想定
// 引数には jsonString が必要
// jsonString には以下の要素を持つ
//  - authorized_key: 認証キー
//  - session_key  : オリジンリクエスト実行時のsession_key,
//  - function     : 決済モード
//  - indexes      : 画像ソースの配列
//
class UploadPhotosForPcpHandler : RequestHandler {
    override fun execute(
        webView: WebView,
        data: JSONObject?,
        miniAppHandler: MiniAppHandler
    ) {
        Log.d()

        data?.also {
            // JSONObject.get throws JSONException when a key is absent, and the cast throws when
            // the value is not a String, so a malformed request ends execute with an exception.
            val authorizedKey = it.get(Keys.AuthorizedKey.raw) as String
            Log.d("authorizedKey: ***")

            val sessionKey = it.get(Keys.SessionKey.raw) as String
            Log.d("sessionKey: ***")

            val function = it.get(Keys.FUNCTION.raw) as String
            Log.d("function: $function")

            val indexes = it.get(Keys.INDEXES.raw) as JSONArray
            Log.d("indexes: $indexes")

            // runBlocking holds the thread that called execute until every upload has finished and
            // the response has been posted.
            runBlocking {
                val results = mutableListOf<FileData>()

                // 画像は1枚ずつ順番にアップロードする
                (0 until indexes.length()).forEach { i ->
                    Log.d("indexes[$i]: ${indexes.get(i)}")

                    // The element's string form is used both for the lookup and as the index
                    // echoed in the response, so a numeric 3 becomes "3".
                    val imageId = indexes.get(i).toString()
                    val url = ImageManager.getImageUrl(imageId)
                    // With no URL nothing is uploaded, but a failure entry is still added, so
                    // results keeps one entry per element of indexes.
                    if (url == null) {
                        MiniAppLog.e(authorizedKey, TargetType.PCP, sessionKey, "uploadPhotosForPCP: no image url [${indexes.get(i)}]")
                        results.add(FileData("", imageId, 0))
                    } else {
                        // XXX: 良い感じにリサイズしたい
                        val encodedImage = ImageManager.encodeToBase64(url, MDPApplication.instance.applicationContext, ImageQuality.HI)

                        val job = async {
                            val result = NetworkManager.userImageUpload(authorizedKey, "data:image/jpeg;base64,$encodedImage", function)
                            // An upload counts as a success only when isSuccess is true and a body
                            // is present; that body becomes file_name with success 1.
                            if (result.isSuccess && result.body != null) {
                                results.add(FileData(result.body!!, imageId, 1))
                            } else {
                                results.add(FileData("", imageId, 0))

                                val msg = "uploadPhotosForPCP: userImageUpload failed [${result.message}]"
                                MiniAppLog.e(authorizedKey, TargetType.PCP, sessionKey, msg)
                            }
                        }
                        // Awaiting right after launch makes uploads run one at a time. So
                        // results is only touched by one coroutine at a time and keeps the
                        // order of indexes.
                        job.await()
                    }
                }

                // This is reached after every element has been handled, whether its upload failed
                // or not, but it is skipped if an exception escapes the loop.
                ImageManager.resetImageUriMap()

                uploadFinished(webView, results, function, sessionKey)
            }
        } ?: run {
            Log.d("no data")
        }
    }

    /**
     * An example of the encoded output is
     * {"responseForPCP":{"function":"f","session_key":"s","files":[{"file_name":"","index":"3","success":0}]}}.
     */
    internal fun uploadFinished(webView: WebView, files: List<FileData>, function: String, sessionKey:String) {
        Log.d()

        // data
        val data = ResponseData(function, sessionKey, files)

        // root
        val root = ResponseRoot(data)

        // JSON
        val json = Json.encodeToString(root)
        Log.d(json)

        val response = MiniAppHandler.createResponseForPcp(json)
        Log.d("response: $response")

        // evaluateJavascript has to run on the WebView's UI thread, so the call is posted there
        // rather than made on the blocked calling thread.
        webView.post {
            webView.evaluateJavascript(response, null)
        }
    }

    /**
     * The raw values are the exact JSON keys read from the request object.
     */
    enum class Keys(val raw: String) {
        AuthorizedKey("authorized_key"),
        FUNCTION("function"),
        INDEXES("indexes"),
        SessionKey("session_key"),
    }

    companion object {
        const val name: String = "uploadPhotosForPCP"

        private var instance: UploadPhotosForPcpHandler? = null

        /**
         * Checks instance once without a lock and again inside synchronized, so that only one
         * handler is normally created and then shared.
         */
        fun getInstance(): UploadPhotosForPcpHandler =
            instance ?: synchronized(this) {
                instance ?: UploadPhotosForPcpHandler().also {
                    instance = it
                }
            }
    }

    /**
     * The property names are serialized unchanged as JSON keys, and success is 1 for an uploaded
     * image and 0 otherwise.
     */
    @Serializable
    internal class FileData(val file_name: String, val index: String, val success: Int)

    @Serializable
    internal class ResponseData(
        val function: String,
        val session_key: String,
        val files: List<FileData>
    )

    @Serializable
    internal class ResponseRoot(
        val responseForPCP: ResponseData
    )
}
