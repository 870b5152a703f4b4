/*
 * Shows an incoming video call screen built from extras of the launching intent: a token, a room
 * name and a subtitle. Answering removes the call notification, closes this task and starts
 * VideoCallActivity with the same token and room name. Rejecting removes the notification, closes
 * the task and sends a rejection through NetworkManager. The screen is switched on and the
 * keyguard dismissed after the layout is set, and this is reversed in onDestroy.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import jp.talnetix.mdp.databinding.ActivityIncomingCallBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.util.ConstantCommon
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPApplication
import jp.talnetix.mdp.util.removeNotification
import jp.talnetix.mdp.util.turnScreenOffAndKeyguardOn
import jp.talnetix.mdp.util.turnScreenOnAndKeyguardOff

class IncomingCallActivity : BaseActivity() {

    private lateinit var binding: ActivityIncomingCallBinding
    var token: String? = null
    private var roomName: String? = null
    private var title: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)

        DataManager.showingIncomingCall = false
        (application as MDPApplication).currentActivity = this

        // Missing extras leave these null; token and roomName are passed on to VideoCallActivity
        // unchanged.
        token = intent.getStringExtra("twilio_token")
        roomName = intent.getStringExtra("twilio_room_name")
        title = intent.getStringExtra("title_call")

        binding = ActivityIncomingCallBinding.inflate(layoutInflater)

        binding.activityIncomingCallAnswer.setOnClickListener {
            stopNotification()
            startVideoCallActivity()
        }

        binding.activityIncomingCallReject.setOnClickListener {
            stopNotification()
            // The task is closed before the rejection request is sent, and the request's result is
            // ignored.
            finishAndRemoveTask()
            NetworkManager.rejectVideoCallTwilio {
                // nothing to do
            }
        }

        setContentView(binding.root)
        turnScreenOnAndKeyguardOff()
        binding.activityIncomingCallSubTitleTextView.text = title
    }

    override fun onDestroy() {
        Log.d()
        super.onDestroy()
        // Undoes the screen and keyguard change made in onCreate.
        turnScreenOffAndKeyguardOn()
    }

    /**
     * Not calling super keeps this screen up until the user answers or rejects.
     */
    override fun onBackPressed() {
        // 戻る操作無効
    }

    private fun stopNotification() {
        Log.d()
        removeNotification(ConstantCommon.VIDEO_CALL_NOTIFICATION_ID)
    }

    private fun startVideoCallActivity() {
        Log.d()
        finishAndRemoveTask()
        // Replaces this activity's own intent property, and the new intent carries only the token
        // and room name, not the title.
        intent = Intent(this, VideoCallActivity::class.java)
        intent.putExtra("twilio_token", token)
        intent.putExtra("twilio_room_name", roomName)
        startActivity(intent)
    }
}
