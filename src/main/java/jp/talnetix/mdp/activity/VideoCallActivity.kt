/*
 * Runs the video call screen. On creation it clears the incoming-call notification and call timer,
 * reads a token and room name from the launching Intent, then either starts the call at once or
 * asks for permissions. When it asks, the call starts from the permission callback once camera and
 * microphone are granted. A TwilioVideoCallManager built in startVideoCall owns the connection,
 * and the activity forwards resume, pause and destroy to it. The end-call button and a remote
 * participant's disconnect both go through endCallAction. Extension helpers at the bottom fade a
 * view out and back in.
 */
package jp.talnetix.mdp.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.twilio.video.VideoView
import java.util.Timer
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityVideoCallBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.twilio.TwilioVideoCallManager
import jp.talnetix.mdp.util.ConstantCommon
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.cancelTimerCall
import jp.talnetix.mdp.util.removeNotification

class VideoCallActivity : AppCompatActivity() {
    /**
     * onRequestPermissionsResult matches this code to tell this activity's request apart from any
     * other.
     */
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1
    /**
     * Indexes into grantResults. They hold because CAMERA and RECORD_AUDIO come first, in that
     * order, in both request arrays.
     */
    private var CAMERA_PERMISSION_INDEX = 0
    private val MIC_PERMISSION_INDEX = 1
    /**
     * Tap count at which warm-up mode hides its hint and starts the call through the manager.
     */
    private val END_WARM_UP = 2

    private var isTestVideoCall: Boolean = false
    /**
     * Counts warm-up taps and is reset in onCreate. endCallAction reads it to decide whether the
     * manager is told to end the call.
     */
    private var warmUpCallLevel = 0

    lateinit var context: Context
    lateinit var binding: ActivityVideoCallBinding

    // Twilio initialization
    lateinit var accessToken: String
    lateinit var roomName: String
    lateinit var thumbnailVideoView: VideoView
    lateinit var primaryVideoView: VideoView
    /**
     * Stays null until startVideoCall runs. Every use is a null-checked call, so lifecycle
     * forwarding and button taps do nothing before permissions are granted.
     */
    private var twilioVideoCallManager: TwilioVideoCallManager? = null

    private var isMicEnable = true
    private var isFrontCamera = true

    private var timer: Timer? = null
    private var timeCounter = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
        removeNotification(ConstantCommon.VIDEO_CALL_NOTIFICATION_ID)

        // Clears the incoming-call flag and cancels the pending call timer, since the call is now
        // being answered here.
        DataManager.showingIncomingCall = false
        cancelTimerCall()

        this.binding = ActivityVideoCallBinding.inflate(layoutInflater)
        setContentView(this.binding.root)

        this.warmUpCallLevel = 0
        this.context = this
        // Must run before startVideoCall, which builds the manager from the lateinit accessToken
        // and roomName. Reading them earlier throws UninitializedPropertyAccessException.
        this.initRoomEnviroment()

        this.thumbnailVideoView = binding.activityVideoCallVideoLayout.thumbnailVideoView
        this.primaryVideoView = binding.activityVideoCallVideoLayout.primaryVideoView

        // Warm-up call hint
        this.binding.tvStatusWarmUp.visibility = View.VISIBLE

        // The video views are assigned above, before this branch, so startVideoCall can pass them
        // to the manager.
        if (!this.checkPermissionForCameraAndMicrophone()) {
            requestPermissionForCameraMicrophoneAndBluetooth()
        } else {
            // permission has been granted
            startVideoCall()
        }

        this.binding.activityVideoCallEndCallLayout.setOnClickListener {
            endCallAction()
        }

        this.binding.activityVideoCallSwitchCameraLayout.setOnClickListener {
            this.twilioVideoCallManager?.switchCameraClickListener()
        }

        if (isTestVideoCall) {
            this.binding.mainLayout.setOnClickListener {
                // Example: the first tap raises the level to 1 and animates in the second tutorial
                // title. The second tap reaches 2 (END_WARM_UP), hides the hint and starts the
                // call. Later taps only keep the hint hidden.
                if (warmUpCallLevel >= END_WARM_UP) {
                    this.binding.tvStatusWarmUp.visibility = View.GONE
                    return@setOnClickListener
                }
                warmUpCallLevel++
                when (warmUpCallLevel) {
                    END_WARM_UP -> {
                        this.binding.tvStatusWarmUp.visibility = View.GONE
                        this.twilioVideoCallManager?.startVideoCall()
                    }
                    else -> {
                        this.binding.tvStatusWarmUp.setTextAnimation(getString(R.string.VideoCall_tutorial_title_2)) {}
                    }
                }
            }
        } else {
            this.binding.tvStatusWarmUp.visibility = View.GONE
        }
    }

    private fun endCallAction() {
        Log.d()
        // In warm-up mode before END_WARM_UP, the manager is not asked to end the call. The
        // activity finishes and leaves recents either way.
        if (this.isTestVideoCall && this.warmUpCallLevel != END_WARM_UP) {
            //Do nothing
        } else {
            this.twilioVideoCallManager?.endCallClicked()
        }

        this.finishAndRemoveTask()
    }

    override fun onResume() {
        Log.d()
        super.onResume()

        // Forwards only while camera and microphone are still granted, since they may have been
        // revoked in settings while paused.
        if (this.checkPermissionForCameraAndMicrophone()) {
            this.twilioVideoCallManager?.onActivityResume()
        }
    }

    override fun onPause() {
        Log.d()
        super.onPause()
        this.twilioVideoCallManager?.onActivityPause()
    }

    override fun onDestroy() {
        Log.d()
        // Lets the manager release its resources before the activity's own teardown.
        this.twilioVideoCallManager?.onActivityDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        Log.d()
        // Back navigation is ignored during a call
    }

    private fun initRoomEnviroment() {
        Log.d()
        // getStringExtra returns null for a missing extra, and toString() on null gives the text
        // "null".
        this.accessToken = intent.getStringExtra("twilio_token").toString()
        this.roomName = intent.getStringExtra("twilio_room_name").toString()
    }

    private fun startVideoCall() {
        Log.d()
        // Start video call
        NetworkManager.startVideoCallTwilio { }

        this.twilioVideoCallManager = TwilioVideoCallManager(this.accessToken, this.roomName, thumbnailVideoView, primaryVideoView, this.context)
        // The listener is set before prepare and start, so connection events raised during them
        // reach the activity.
        this.twilioVideoCallManager?.setVideoCallListener(this.videoCallListener())
        this.twilioVideoCallManager?.prepareVideoCall()
        this.twilioVideoCallManager?.startVideoCall()
    }

    /*
     * Permission
     * */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_MIC_PERMISSION_REQUEST_CODE) {
            // Indexes 0 and 1 follow the order camera, then microphone, in both request arrays.
            // BLUETOOTH_CONNECT at index 2 does not affect this result. An interrupted request
            // answers no results, which counts as refused.
            val cameraAndMicPermissionGranted = (grantResults.getOrNull(CAMERA_PERMISSION_INDEX) == PackageManager.PERMISSION_GRANTED) and
                    (grantResults.getOrNull(MIC_PERMISSION_INDEX) == PackageManager.PERMISSION_GRANTED)

            if (cameraAndMicPermissionGranted) {
                // permission has been granted
                this.startVideoCall()
            } else {
                // The call is not started and the activity stays open without a connection.
                Toast.makeText(this, "need permission", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Bluetooth is not checked, so the call can proceed without BLUETOOTH_CONNECT.
     */
    private fun checkPermissionForCameraAndMicrophone(): Boolean {
        Log.d()
        return checkPermissions(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        )
    }

    private fun requestPermissionForCameraMicrophoneAndBluetooth() {
        Log.d()
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API S), so earlier
        // versions request just two.
        requestPermissions(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        })
    }

    private fun checkPermissions(permissions: Array<String>): Boolean {
        Log.d()
        // Starts true, so an empty array counts as granted. Any single denial makes the result
        // false.
        var granted = true
        for (permission in permissions) {
            granted = granted and (ContextCompat.checkSelfPermission(
                this,
                permission
            ) == PackageManager.PERMISSION_GRANTED)
        }
        return granted
    }

    private fun requestPermissions(permissions: Array<String>) {
        Log.d()
        // If any permission wants a rationale, only a toast is shown and no request is made.
        // onRequestPermissionsResult then does not run and the call is not started from here.
        var shouldShowRequestPermissionRationale = false
        for (permission in permissions) {
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale or
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
        }
        if (shouldShowRequestPermissionRationale) {
            Toast.makeText(
                this,
                "Camera and Microphone permissions needed. Please allow in App Settings for additional functionality.",
                Toast.LENGTH_LONG
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                this,
                permissions,
                CAMERA_MIC_PERMISSION_REQUEST_CODE
            )
        }
    }

    /*
     * Twillio
     * */
    private fun videoCallListener(): TwilioVideoCallManager.VideoCallListener {
        // The connect callbacks only log. The remote participant's disconnect shows a toast and
        // ends the call the same way as the end-call button.
        return object : TwilioVideoCallManager.VideoCallListener {
            override fun onParticipantConnected() {
                Log.d()
            }

            override fun onRoomConnected() {
                Log.d()
            }

            override fun onParticipantDisconnected() {
                Log.d()
                Toast.makeText(context, getString(R.string.VideoCall_call_terminated), Toast.LENGTH_LONG).show()
                endCallAction()
            }
        }
    }
}

/**
 * The text is swapped only after the fade-out ends, so the change happens while the view is
 * invisible. completion runs after the fade-in.
 */
internal fun TextView.setTextAnimation(value: String, completion: (() -> Unit)? = null) {
    Log.d()
    fadeOutAnimation {
        text = value
        fadeInAnimation { completion?.invoke() }
    }
}

/**
 * Alpha is reset to 0 first, so the fade always runs the full range whatever the current alpha.
 */
fun View.fadeInAnimation(duration: Long = 200, completion: (() -> Unit)? = null) {
    Log.d()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).withEndAction {
        completion?.invoke()
    }
}

/**
 * INVISIBLE, set at the end, keeps the view's layout space, so fading in again does not shift its
 * neighbours.
 */
fun View.fadeOutAnimation(duration: Long = 200, completion: (() -> Unit)?) {
    Log.d()
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.INVISIBLE
        completion?.invoke()
    }
}


private const val TIMER_INTERVAL: Long = 1000
