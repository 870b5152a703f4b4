/*
 * Stores the credentials sent by the miniapp: authorized_key and user_alias are required strings
 * and patient_alias is optional. After saving them, it uploads the device token and opens the home
 * screen when DataManager already holds an openUrl.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication

import org.json.JSONObject

/**
 * handler setAuthorizedKey
 */
class SetAuthorizedKeyHandler: RequestHandler {

    enum class Name(val value: String) {
        AuthorizedKey("authorized_key"),
        PatientAlias("patient_alias"),
        UserAlias("user_alias")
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

        // Both required values are read before anything is stored, so a missing authorized_key or
        // user_alias throws with DataManager unchanged.
        val authorizedKey = data[Name.AuthorizedKey.value] as String
        val userAlias = data[Name.UserAlias.value] as String
        // When patient_alias is absent, the previous DataManager.patientAlias is kept, not
        // cleared.
        if (data.has(Name.PatientAlias.value)) {
            val patientAlias = data[Name.PatientAlias.value] as String
            DataManager.patientAlias = patientAlias
        } else {
            Log.d("no patient_alias")
        }

        Log.d("userAlias: $userAlias")

        DataManager.authorizedKey = authorizedKey
        DataManager.userAlias = userAlias
        // Called after authorizedKey and userAlias are set, so both are already in place when the
        // upload starts.
        MDPApplication.instance.uploadDeviceToken()

        // openUrl が指定されていれば Home 画面を開く
        if (DataManager.openUrl != null) {
            // openUrl is only read here and left as it is.
            miniAppHandler.startHomeActivity()
        }
    }

    companion object {
        const val name = "setAuthorizedKey"

        private var instance: SetAuthorizedKeyHandler? = null
        fun getInstance(): SetAuthorizedKeyHandler  =
            instance ?: synchronized(this) {
                instance ?: SetAuthorizedKeyHandler().also { instance = it }
            }
    }
}
