package jp.talnetix.mdp.activity.startup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.databinding.ActivityExistNewVersionBinding
import jp.talnetix.mdp.util.Log

class ExistNewVersionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityExistNewVersionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d()

        binding = ActivityExistNewVersionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.button.setOnClickListener {
            Log.d( "packageName:" + packageName)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("market://details?id=" + packageName)
            // NEW_TASK asks the system to start the store screen as a new task rather than on this
            // app's stack, and the finish() after it removes the notice from the back stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }
}
