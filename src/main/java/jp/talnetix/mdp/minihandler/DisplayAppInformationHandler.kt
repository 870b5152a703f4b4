/*
 * Opens the about-app screen through miniAppHandler whenever a page sends displayAppInformation.
 * The payload is ignored, so even a null payload opens the screen.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

//======================================================================
// DisplayAppInformationHandler
//======================================================================
class DisplayAppInformationHandler: RequestHandler {
    enum class Keys(val value: String) {
        MiniAppInfo("miniapp_info"),
        MiniAppName("miniapp_name"),
        MiniAppVersion("miniapp_version"),
        Order("order"),
        ;
    }
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // Called without an argument. DisplayLicenseInformationHandler opens the same screen but
        // passes true.
        miniAppHandler.startAboutAppActivity()
    }

    companion object {
        const val name: String = "displayAppInformation"
        private var instance: DisplayAppInformationHandler? = null
        /**
         * Same locked second check as the other handlers, so concurrent first calls share a single
         * instance.
         */
        fun getInstance(): DisplayAppInformationHandler {
            return instance ?: synchronized(this) {
                instance ?: DisplayAppInformationHandler().also { instance = it }
            }
        }
    }
}
