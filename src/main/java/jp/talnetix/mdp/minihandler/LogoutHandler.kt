/*
 * Handles the logout request by first resetting the flag that gates the Google OAuth screen. It
 * then re-registers the push device token with the current authorized key and opens the login
 * screen. Finally it clears the stored key and every locally held health-record and medical-book
 * record. Both execute overloads end in the same body, and getInstance hands out one shared
 * instance.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerHealthRecord
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.util.Log

import org.json.JSONObject

/**
 * handler logout
 */
class LogoutHandler: RequestHandler {

    override fun execute(webView: WebView, hash: Long?, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d("hash: $hash")

        execute(webView, data, miniAppHandler)
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        // These steps run in sequence; the token registration reads DataManager.authorizedKey
        // before it is set to null below, so that order must be kept.
        DataManager.neverDontShowGoogleOAuthScreen = false

        // push デバイストークン登録 ---
        miniAppHandler.registerPushDeviceToken(DataManager.authorizedKey, "null")

        // login への遷移 ---
        miniAppHandler.startLoginActivity()

        // localデータ削除 ---
        DataManager.authorizedKey = null
        // Each record type is deleted by its own call, so any record type added to
        // DataManagerHealthRecord or DataManagerMedicalBook needs its own line here.
        DataManagerHealthRecord.deleteAllBloodGlucoseRecord()
        DataManagerHealthRecord.deleteAllBloodPressureRecord()
        DataManagerHealthRecord.deleteAllBodyTemperatureRecord()
        DataManagerHealthRecord.deleteAllBodyWeightRecord()
        DataManagerHealthRecord.deleteAllWalkStepsRecords()
        DataManagerMedicalBook.deleteAllPersonInfo()
        DataManagerMedicalBook.deleteAllPrescriptionDetailInfo()
    }

    companion object {
        const val name = "logout"

        private var instance: LogoutHandler? = null
        /**
         * The instance is created lazily, and the second null check inside the lock keeps
         * concurrent first calls from building two instances.
         */
        fun getInstance(): LogoutHandler  =
            instance ?: synchronized(this) {
                instance ?: LogoutHandler().also { instance = it }
            }
    }
}
