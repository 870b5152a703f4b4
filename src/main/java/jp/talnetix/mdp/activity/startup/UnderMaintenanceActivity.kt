/*
 * Shows a maintenance notice and then moves the user on. The title comes from intent extras, while
 * the message text is downloaded on the IO dispatcher and written to the view on the main thread.
 * If the user has ticked the check box, pressing either button first records the announcement id.
 * The detail button opens MaintenanceNoticeActivity with the html extra and closes this screen
 * when that one returns. The next button chooses the next screen from the stored login state.
 */
package jp.talnetix.mdp.activity.startup

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.TutorialActivity
import jp.talnetix.mdp.databinding.ActivityUnderMaintenanceBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerAnnouncement
import jp.talnetix.mdp.model.NetworkConfig
import jp.talnetix.mdp.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

class UnderMaintenanceActivity : AppCompatActivity() {
    lateinit var binding: ActivityUnderMaintenanceBinding
    /**
     * Flipped by checkButton and read by both buttons to decide whether the announcement id is
     * recorded.
     */
    private var isCheck = false

    /**
     * Any result, including a cancel, closes this screen too.
     */
    private val maintenanceNoticeActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { _ ->
            Log.d()
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        binding = ActivityUnderMaintenanceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val start = intent.getStringExtra("start")
        val end = intent.getStringExtra("end")
        val message = intent.getStringExtra("message")
        val html = intent.getStringExtra("html")
        val title = intent.getStringExtra("title")
        // Defaults to empty so addAnnouncement always receives a non-null id.
        val id = intent.getStringExtra("id") ?: ""
        Log.d("start:$start end:$end")

        // The blocking URL read runs off the main thread, and the view update switches back to
        // Main.
        lifecycleScope.launch(Dispatchers.IO) {
            // The message extra is used as the last path segment; the text shown is the downloaded
            // body.
            val url = URL(NetworkConfig.maintenanceFileUrl + "/operation-status/app/kha/" + message)
            try {
                val text = url.readText()
                Log.d("表示内容: $text")
                withContext(Dispatchers.Main) {
                    binding.message.text = text
                }
            } catch (e: Exception) {
                Log.d(e.localizedMessage)
            }
        }

        binding.title.text = title
        binding.title.visibility = if (!title.isNullOrEmpty()) View.VISIBLE else View.GONE

        binding.detailButton.setOnClickListener {
            Log.d()
            if(isCheck) {
                DataManagerAnnouncement.addAnnouncement(id)
            }
            val intent = Intent(this, MaintenanceNoticeActivity::class.java)
            intent.putExtra("html", html)
            maintenanceNoticeActivityResult.launch(intent)
        }

        binding.nextButton.setOnClickListener {
            Log.d()
            if(isCheck) {
                DataManagerAnnouncement.addAnnouncement(id)
            }
            moveToScreen()
        }

        binding.checkButton.setOnClickListener {
            Log.d()
            isCheck = !isCheck
            // Set explicitly so the view's checked state follows isCheck.
            binding.checkButton.isChecked = isCheck
        }
    }

    private fun moveToScreen () {
        Log.d()
        var intent : Intent

        // No key and no openUrl leads to Tutorial, no key with an openUrl leads to Login, and a
        // key leads to Home.
        if(DataManager.authorizedKey.isNullOrEmpty()) {
            if(DataManager.openUrl.isNullOrEmpty()) {
                intent = Intent(this, TutorialActivity::class.java)
            } else {
                intent = Intent(this, LoginActivity::class.java)
            }
        } else {
            intent = Intent(this, HomeActivity::class.java)
        }

        startActivity(intent)
        finish()
    }
}
