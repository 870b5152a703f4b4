/*
 * Shows a cloud connection error screen whose button moves on to the next startup screen, chosen
 * from stored DataManager state. moveToScreen picks HomeActivity when authorizedKey is set,
 * otherwise LoginActivity when openUrl is set, otherwise TutorialActivity, then finishes this
 * activity so Back does not return to the error.
 */
package jp.talnetix.mdp.activity.startup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.TutorialActivity
import jp.talnetix.mdp.databinding.ActivityCloudConnectionErrorBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log

class CloudConnectionErrorActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCloudConnectionErrorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d()

        binding = ActivityCloudConnectionErrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            Log.d()

            moveToScreen()
        }

        // The link starts hidden, so its click handler only runs once the view is made visible.
        binding.linkText.visibility = View.GONE

        binding.linkText.setOnClickListener {
            Log.d()

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("about:blank")))
        }
    }

    private fun moveToScreen() {
        Log.d()

        val intent: Intent
        val authorizedKey = DataManager.authorizedKey
        // isNullOrEmpty treats null and "" alike as not authorized; for example, an empty
        // authorizedKey with a non-empty openUrl leads to LoginActivity.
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
