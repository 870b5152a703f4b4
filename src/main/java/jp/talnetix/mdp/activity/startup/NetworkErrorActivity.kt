/*
 * Shows a network error screen. When the button is tapped, it returns RESULT_OK with its own
 * launching intent to whatever started it for a result, then closes.
 */
package jp.talnetix.mdp.activity.startup

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.databinding.ActivityNetworkErrorBinding
import jp.talnetix.mdp.util.Log

class NetworkErrorActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNetworkErrorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d()

        binding = ActivityNetworkErrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            Log.d()

            // Passing the received intent back lets the caller read the same extras it sent.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
