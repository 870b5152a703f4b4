/*
 * Handles setPatientAlias. A string patient_alias in data is stored in DataManager.patientAlias,
 * then the device token upload starts even when the key is absent, and the home activity opens
 * only if DataManager.openUrl is set. Nothing is sent back to the WebView, and null data only
 * logs.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication

import org.json.JSONObject

// setPatientAlias
class SetPatientAliasHandler : RequestHandler {

    companion object {
        const val name = "setPatientAlias"

        private var instance: SetPatientAliasHandler? = null
        fun getInstance(): SetPatientAliasHandler {
            return instance ?: synchronized(this) {
                instance ?: SetPatientAliasHandler().also { instance = it }
            }
        }
    }

    enum class Name(val value: String) {
        PatientAlias("patient_alias"),
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        if (data != null) {
            if (data.has(Name.PatientAlias.value)) {
                // A non-string value, such as a number, makes this cast throw ClassCastException.
                val patientAlias = data.get(Name.PatientAlias.value) as String

                DataManager.patientAlias = patientAlias
            } else {
                Log.d("no patient_alias")
            }

            // デバイストークンをサーバーに登録する
            MDPApplication.instance.uploadDeviceToken()

            if (DataManager.openUrl != null) {
                miniAppHandler.startHomeActivity()
            }
        } else {
            Log.d("no data")
        }
    }
}
