/*
 * Shows a maintenance notice page in a WebView and, when the button is tapped, moves on to the
 * next startup screen. The page path comes from the "html" intent extra appended to
 * NetworkConfig.maintenanceFileUrl. moveToScreen chooses Home, Login or Tutorial from DataManager
 * state the same way the cloud error screen does, then finishes this activity.
 */
package jp.talnetix.mdp.activity.startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.TutorialActivity
import jp.talnetix.mdp.databinding.ActivityMaintenanceNoticeBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkConfig
import jp.talnetix.mdp.util.Log

class MaintenanceNoticeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMaintenanceNoticeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d()

        binding = ActivityMaintenanceNoticeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val html = intent.getStringExtra("html")
        // Without the extra, nothing is loaded and the WebView stays blank, but the button still
        // works.
        if (html != null) {
            // For example, the extra "notice.html" gives
            // "<maintenanceFileUrl>/operation-status/app/kha/notice.html".
            val url: String = "${NetworkConfig.maintenanceFileUrl}/operation-status/app/kha/${html}"
            binding.webView.loadUrl(url)
        }

        binding.button.setOnClickListener {
            Log.d()

            moveToScreen()
        }
    }

    private fun moveToScreen() {
        Log.d()

        val intent: Intent
        val authorizedKey = DataManager.authorizedKey
        if (authorizedKey.isNullOrEmpty()) {
            val openUrl = DataManager.openUrl
            intent = if (openUrl.isNullOrEmpty()) {
                Intent(this, TutorialActivity::class.java)
            } else {
                Intent(this, LoginActivity::class.java)
            }
        } else {
            intent = Intent(this, HomeActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
