/*
 * Writes log lines tagged with an authorization key and uploads error messages in the background.
 * d tags with DataManager.authorizedKey; e takes its key as a parameter, maps the app to an upload
 * category, logs locally, then uploads without waiting.
 */
package jp.talnetix.mdp.model

import jp.talnetix.mdp.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MiniAppLog {
    companion object {
        fun d(message: String = "") {
            val customMessage = "[${DataManager.authorizedKey}] $message"
            Log.d(customMessage)
        }

        fun e(authorizedKey: String, app: TargetType, session: String, message: String) {
            // Only PCP maps to a named category; every other TargetType is uploaded as "unknown".
            val category = when(app) {
                TargetType.PCP -> "order-error"
                else -> "unknown"
            }
            val customMessage = "[${authorizedKey}] $message"
            Log.d(customMessage)
            // GlobalScope ties the upload to no lifecycle, so e returns at once.
            GlobalScope.launch(Dispatchers.Default) {
                val result = NetworkManager.uploadLog(
                    authorizedKey,
                    category,
                    session,
                    message
                )
                Log.d(result.message.toString())
            }
        }
    }
}
