/*
 * Shows a token-expired notice whose only button opens LoginActivity and finishes this screen, so
 * Back from login does not return here.
 */
package jp.talnetix.mdp.activity.startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.databinding.ActivityTokenExpiredBinding
import jp.talnetix.mdp.util.Log

class TokenExpiredActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTokenExpiredBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d()

        binding = ActivityTokenExpiredBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            // Unlike the other startup screens, this one makes no DataManager check, so the button
            // always leads to login.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
