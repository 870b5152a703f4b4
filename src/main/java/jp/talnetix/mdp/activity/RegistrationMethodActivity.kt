/*
 * Lets the user choose phone or email registration. Each button writes the matching policy path to
 * DataManager.miniAppPath and opens HomeActivity, while back returns to the tutorial. The header
 * logo depends on AppType.current().
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityRegistrationMethodBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.AppType
import jp.talnetix.mdp.util.Log

class RegistrationMethodActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRegistrationMethodBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationMethodBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // ヘッダーロゴの表示.KFTの場合のみ表示
        val appType = AppType.current()
        when (appType) {
            AppType.KFT -> {
                binding.logoImageView.visibility = View.VISIBLE
                binding.logoImageView.setImageResource(R.drawable.logo)
            }
            else -> {
                // INVISIBLE, unlike GONE, keeps the logo's space, so the header layout stays the
                // same for every app type.
                binding.logoImageView.visibility = View.INVISIBLE
            }
        }
        binding.backButton.setOnClickListener() {
            Log.d()
            startActivity(Intent(this, TutorialActivity::class.java))
            // Finished after starting the tutorial so this screen is not left beneath it.
            finish()
        }

        //電話番号
        binding.buttonPhone.setOnClickListener() {
            Log.d()
            //アプリ内のホームミニアプリを電話番号に切り替え
            DataManager.miniAppPath = "/register/phone/policy"
            // This screen is not finished, so back from HomeActivity returns here, and picking the
            // other method overwrites miniAppPath.
            startActivity(Intent(this, HomeActivity::class.java))
        }
        //email
        binding.buttonEmail.setOnClickListener() {
            Log.d()
            //アプリ内のホームミニアプリをemailに切り替え
            DataManager.miniAppPath = "/register/mail/policy"
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }
}
