/*
 * Reads an optional patient alias from the request data and opens the medicine book screen for it
 * through the MiniAppHandler. getInstance creates one shared instance on first use, under a lock.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * お薬手帳画面を表示する要求を処理するRequestHandler実装
 */
class DisplayMedicineBookHandler : RequestHandler {

    companion object {
        const val name = "displayMedicineBook"

        private var cached: DisplayMedicineBookHandler? = null

        fun getInstance(): DisplayMedicineBookHandler {
                if (null == cached) {
                    synchronized(this) {
                        if (null == cached) {
                            cached = DisplayMedicineBookHandler()
                        }
                    }
                }

                return cached!!
            }
    }

    enum class Keys(val value: String) {
        CURRENT_PATIENT_ALIAS("current_patient_alias")
    }

    @Throws(JSONException::class)
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        // A null data object, a missing key or a non-string value all end up as null here. opt
        // returns null or the stored value, and the safe cast drops anything that is not a String.
        val currentPatientAlias = data?.opt(Keys.CURRENT_PATIENT_ALIAS.value) as? String
        Log.d("current_patient_alias: ${currentPatientAlias?.javaClass}, $currentPatientAlias")

        // Null becomes an empty string, so startMedicalBook always receives a non-null alias.
        miniAppHandler.startMedicalBook(currentPatientAlias ?: "")
    }

}
