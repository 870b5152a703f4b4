/*
 * Handles displayLicenseInformation by opening the about-app screen through miniAppHandler with
 * its flag set to true. The payload is never read.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

//======================================================================
// DisplayLicenseInformationHandler
//======================================================================
class DisplayLicenseInformationHandler: RequestHandler {
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // true is the only difference from DisplayAppInformationHandler, which calls the same
        // method with no argument.
        miniAppHandler.startAboutAppActivity(true)
    }

    companion object {
        const val name: String = "displayLicenseInformation"
        private var instance: DisplayLicenseInformationHandler? = null
        fun getInstance(): DisplayLicenseInformationHandler {
            return instance ?: synchronized(this) {
                instance ?: DisplayLicenseInformationHandler().also { instance = it }
            }
        }
    }
}
