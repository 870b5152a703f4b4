package jp.talnetix.mdp.activity

import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.util.MDPApplication

/**
 * Keeps MDPApplication.currentActivity on the activity in front. It is cleared only when that
 * activity is destroyed, so a screen left in the background stays current.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onResume() {
        super.onResume()
        (application as MDPApplication).currentActivity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        val app = application as MDPApplication
        if (app.currentActivity === this) {
            app.currentActivity = null
        }
    }
}
