/*
 * Shows the main layout and, on every resume, opens SplashActivity unless its isCreated flag is
 * already set.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.R
import jp.talnetix.mdp.util.Log

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        setContentView(R.layout.activity_main)
    }

    override fun onResume() {
        super.onResume()
        Log.d()
        // This is checked in onResume, not onCreate, so the flag is read again each time this
        // screen comes back to the foreground.
        if (SplashActivity.isCreated) {
            Log.d("already created SplashActivity")
        } else {
            startActivity(Intent(applicationContext, SplashActivity::class.java))
        }
    }
}
