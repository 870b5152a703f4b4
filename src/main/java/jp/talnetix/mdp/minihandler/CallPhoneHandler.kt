/*
 * Opens the phone dialer prefilled with the number from the payload. ACTION_DIAL only shows the
 * dialer with the number filled in and does not place the call. A null payload returns without
 * doing anything.
 */
package jp.talnetix.mdp.minihandler

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication

import org.json.JSONObject

//======================================================================
// CallPhoneHandler
//======================================================================
class CallPhoneHandler : RequestHandler {
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        if (data == null) {
            Log.d("no data")
            return
        }
        // No has check comes first, so org.json's get throws JSONException when number is absent.
        val number = data.get(Keys.NUMBER.raw) as String?
        Log.d("number: $number")
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${number}"))
        // The intent is started through MDPApplication.instance. A context that is not an Activity
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MDPApplication.instance.startActivity(intent)
    }

    enum class Keys(val raw: String) {
        NUMBER("number"),
    }
    companion object {
        const val name: String = "callPhone"
        private var instance: CallPhoneHandler? = null
        fun getInstance(): CallPhoneHandler {
            return instance ?: synchronized(this) {
                instance ?: CallPhoneHandler().also { instance = it }
            }
        }
    }
}
