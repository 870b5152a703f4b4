/*
 * Handles the displayLocationDescription request by asking the MiniAppHandler to show a dialog,
 * and later reports to the page whether it was displayed. notifyDisplayLocationDescription builds
 * a JSON string, wraps it with MiniAppHandler.createResponse and runs the result as JavaScript in
 * the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.util.Log
import org.json.JSONObject

class DisplayLocationDescriptionHandler : RequestHandler {

    companion object {
        const val name = "displayLocationDescription"

        private var cached: DisplayLocationDescriptionHandler? = null

        fun getInstance(): DisplayLocationDescriptionHandler {
                // The outer check skips locking once an instance exists. The inner check inside
                // synchronized stops two threads from both creating one.
                if (null == cached) {
                    synchronized(this) {
                        if (null == cached) {
                            cached = DisplayLocationDescriptionHandler()
                        }
                    }
                }

                return cached!!
            }
    }

    enum class Keys(val raw: String) {
        WAS_DISPLAYED("wasDisplayed")
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        miniAppHandler.showLocationDescriptionDialog()
    }

    /**
     * @param wasDisplayed 表示有無
     */
    fun notifyDisplayLocationDescription(webView: WebView, wasDisplayed: Boolean) {
        Log.d()
        val s = "{ \"displayLocationDescription\": " +
                "{ \"${Keys.WAS_DISPLAYED.raw}\":${if (wasDisplayed) 1 else 0} } }"
        val response = MiniAppHandler.createResponse(s)
        Log.d("response: $response")
        val runnable = Runnable {
            webView.evaluateJavascript(response, null)
        }
        // Posting queues the evaluation on the view's own thread, so the caller may be on any
        // thread.
        webView.post(runnable)
    }
}
