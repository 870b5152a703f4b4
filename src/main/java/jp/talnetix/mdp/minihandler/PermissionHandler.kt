/*
 * Turns a miniapp permission request into Android runtime permissions. If the videoTest key holds
 * the string videoTest, the video-call test screen opens instead and nothing is requested.
 * Otherwise each recognized key adds its permission group to a list, and the list is requested as
 * a whole. For camera and voice only the presence of the key matters, not its value, and unknown
 * keys add nothing. A null payload ends the call after logging.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.PermissionManager
import jp.talnetix.mdp.util.Log

import org.json.JSONException
import org.json.JSONObject

/**
 * handler requestPermission
 */
class PermissionHandler: RequestHandler {

    /**
     * raw holds the JSON key names the payload is matched against, plus the value that marks a
     * video test.
     */
    enum class PermissonAction(val raw: String) {
        CAMERA("accessCamera"),
        AUDIO_VOICE("accessVoice"),
        VIDEO_TEST("videoTest")
    }

    override fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        if (data == null) {
            Log.d("no data")
            return
        }

         // test video call ?
        if (isVideoTest(data)) {
            miniAppHandler.startVideoCallTestActivity()
            return
        }

        // permission 変換処理
        val list = ArrayList<String>()
        // For example, {"accessCamera": false, "accessVoice": 1} still collects both the camera
        // and the audio permissions, because only the keys are inspected; entries shared by the
        // two groups are not removed.
        data.keys().forEach {
            when (it) {
                PermissonAction.CAMERA.raw ->
                    list.addAll(PermissionManager.cameraPermissions)
                PermissonAction.AUDIO_VOICE.raw ->
                    list.addAll(PermissionManager.audioPermissions)
            }
        }

        // 許可
        if (PermissionManager.hasPermissions(miniAppHandler.activity, list.toTypedArray())) {
            Log.d()
            return
        } else {
            PermissionManager.grantPermissions(miniAppHandler.activity, list.toTypedArray())
        }
    }

    /**
     * JSONObject.get throws for a missing key, which counts as false, as does a value that is no
     * string. The result is true only when the value is the string "videoTest" itself.
     */
    private fun isVideoTest(data: JSONObject): Boolean {
        val value = try {
            data[PermissonAction.VIDEO_TEST.raw] as? String
        } catch (e: JSONException) {
            Log.d()
            null
        }

        if (value == null) return false

        return value == PermissonAction.VIDEO_TEST.raw
    }

    companion object {
        const val name = "requestPermission"

        private var instance: PermissionHandler? = null
        fun getInstance(): PermissionHandler  =
            instance ?: synchronized(this) {
                instance ?: PermissionHandler().also { instance = it }
            }
    }
}
