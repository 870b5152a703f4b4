/*
 * Robolectric tests of the incoming-call flow: a "calling" data push posts a full-screen call
 * notification and rings or vibrates, the incoming-call screen reached through SchemeActivity
 * rejects, answers or times out, and the video call and self-test screens ask for permissions
 * before joining a room or playing an instruction clip. Each test starts the app's server and
 * locks the keyguard in start, drives screens through AppDriver and Page, and checks the call
 * state the server records per reservation alias with await. callingPush must come before
 * incomingCall, which sends the full-screen intent of the one active notification. Private fields
 * of activities are read through the reflective field helper.
 */
package jp.talnetix.mdp.call

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.twilio.video.Room
import java.time.Duration
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.IncomingCallActivity
import jp.talnetix.mdp.activity.SchemeActivity
import jp.talnetix.mdp.activity.VideoCallActivity
import jp.talnetix.mdp.activity.VideoCallTestActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.FirebaseMessageService
import jp.talnetix.mdp.util.ringtonePlayer
import jp.talnetix.mdp.util.vibrator
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.StandInServer
import tvi.webrtc.Camera1Enumerator

@RunWith(AppTestRunner::class)
class CallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Assigned in start before every test; the tests read its callStates map, keyed by reservation
     * alias, to see what the app reported.
     */
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = AppDriver.startServer()
        // Granted first so the push can post its notification and activeNotifications has
        // something to find.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // DataManager is shared by the whole process, so the key is set here for each test rather
        // than left from an earlier one.
        DataManager.authorizedKey = "key-13"
        // The call comes in on a locked phone, the case its full-screen screen is for.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The phone's ringtone, as the host's player knows it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), ShadowMediaPlayer.MediaInfo(30000, 0))
    }

    @After
    fun close() = AppDriver.closeAll()

    /**
     * getDeclaredField looks only at the receiver's own runtime class, not its superclasses, so
     * the name must be declared there; the cast is unchecked, so a wrong T fails only where the
     * value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this) as T

    /** A "calling" data push as FCM hands it over: room_info, staff and reservation as JSON strings. */
    private fun callingPush(alias: String) {
        // A fresh service is set up on each call; data extras travel as strings, so the nested
        // objects are passed as JSON text.
        Robolectric.setupService(FirebaseMessageService::class.java).handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("title", "calling")
            .putExtra("room_info", JSONObject().put("room", "room-$alias").put("token", "twilio-token-$alias").toString())
            .putExtra("staff", JSONObject().put("staff_alias", "staff-1").put("full_name_kanji", "山田 花子").toString())
            .putExtra("reservation", JSONObject().put("omi_service_reservation_alias", alias).toString()))
        // Idled before returning, so the callers' checks see what the push set in motion.
        Page.idle()
    }

    /** The call notification's full-screen intent, through SchemeActivity (push_call), to the call screen. */
    private fun incomingCall(): IncomingCallActivity {
        // single() throws unless exactly one notification is active, so a second push without
        // clearing the first fails here.
        notifications.activeNotifications.single().notification.fullScreenIntent.send()
        // The full-screen intent must land on SchemeActivity first; the activity it then starts is
        // opened and cast, so any other route fails the cast.
        val scheme = AppDriver.nextStarted()!!
        assertEquals(SchemeActivity::class.java.name, scheme.component!!.className)
        AppDriver.open(scheme)
        return AppDriver.open(AppDriver.nextStarted()!!) as IncomingCallActivity
    }

    /**
     * Two calls in turn: res-1 rings and is rejected, then res-2 arrives in vibrate mode and is
     * answered.
     */
    @Test
    fun callingPushRingsThenRejectCancelsTheCallAndAnswerOpensTheVideoCall() {
        callingPush("res-1")
        val call = notifications.activeNotifications.single()
        // The call notification is expected under the fixed id 99.
        assertEquals(99, call.id)
        assertEquals(NotificationCompat.CATEGORY_CALL, call.notification.category)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(call.notification.channelId).importance)
        assertEquals("山田 花子", call.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The !! fails the test at once if nothing started ringing.
        assertTrue(ringtonePlayer!!.isPlaying)

        val rejected = incomingCall()
        assertEquals("山田 花子", rejected.findViewById<TextView>(R.id.activityIncomingCall_subTitleTextView).text.toString())
        rejected.findViewById<View>(R.id.activityIncomingCall_reject).performClick()
        // Polled, not checked once, as the server may record the state after performClick returns.
        await("call res-1 cancelled") { server.callStates["res-1"] == "cancelled" }
        assertTrue(rejected.isFinishing)
        assertTrue(notifications.activeNotifications.isEmpty())
        // After rejecting, the ringtone player reference is cleared, not only stopped.
        assertNull(ringtonePlayer)

        // The next call, on a phone set to vibrate: answered, it opens the video call in its room.
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_VIBRATE
        // In vibrate mode the push vibrates instead of ringing, so vibrator must be set and
        // vibrating.
        callingPush("res-2")
        assertTrue(shadowOf(vibrator).isVibrating)
        val answered = incomingCall()
        answered.findViewById<View>(R.id.activityIncomingCall_answer).performClick()
        val video = AppDriver.nextStarted()!!
        assertEquals(VideoCallActivity::class.java.name, video.component!!.className)
        // Token and room come from the room_info of the res-2 push, not from res-1.
        assertEquals("twilio-token-res-2", video.getStringExtra("twilio_token"))
        assertEquals("room-res-2", video.getStringExtra("twilio_room_name"))
        // The answered reservation is kept in DataManager; the video-call test sets this value
        // itself.
        assertEquals("res-2", DataManager.omiServiceReservationAlias)
        assertTrue(answered.isFinishing)
        assertTrue(notifications.activeNotifications.isEmpty())
        assertNull(vibrator)
    }

    /**
     * 59 seconds idled plus 1 more: nothing closes before the 60-second mark, and the call is
     * cancelled once it is reached.
     */
    @Test
    fun unansweredCallIsCancelledAfterSixtySeconds() {
        callingPush("res-3")
        val incoming = incomingCall()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(incoming.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await("call res-3 cancelled") { server.callStates["res-3"] == "cancelled" }
        assertTrue(incoming.isFinishing)
        assertTrue(notifications.activeNotifications.isEmpty())
        // The flag is reset, so the next incoming call is not treated as one already showing.
        assertFalse(DataManager.showingIncomingCall)
    }

    @Test
    fun videoCallAsksPermissionsThenStartsTheCallAndJoinsTheRoom() {
        // Set directly because no push precedes this test; the server records the call state under
        // this alias.
        DataManager.omiServiceReservationAlias = "res-4"
        // The phone's front and back cameras.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Camera ids 0 and 1 give the enumerator one front and one back camera to choose between.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val video = AppDriver.open(Intent(app, VideoCallActivity::class.java)
            .putExtra("twilio_token", "twilio-token-res-4").putExtra("twilio_room_name", "room-res-4")) as VideoCallActivity
        val asked = shadowOf(video).lastRequestedPermission
        // Exactly these three permissions, in this order.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT),
            asked.requestedPermissions)
        // A request interrupted (no results) counts as refused.
        video.onRequestPermissionsResult(asked.requestCode, arrayOf(), IntArray(0))
        assertEquals("need permission", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The result array has 3 entries, one per requested permission, all granted.
        video.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        await("call res-4 started") { server.callStates["res-4"] == "started" }
        // Idled so the room connection settles before its state is read.
        Page.idle()

        // Two reflective reads: the activity's twilioVideoCallManager field, then that object's
        // room field.
        val room = video.field<Any>("twilioVideoCallManager").field<Room>("room")
        assertEquals("room-res-4", room.name)
        assertEquals(Room.State.CONNECTED, room.state)
        // The front camera's track, mirrored in the thumbnail, is published in the room.
        val track = room.localParticipant.localVideoTracks.single()
        assertEquals(listOf(video.thumbnailVideoView), track.sinks)
        assertTrue(video.thumbnailVideoView.mirror)
        video.findViewById<View>(R.id.activityVideoCall_switchCameraLayout).performClick()
        // Camera1Enumerator reads the camera infos added above, so id 1 counts as back-facing
        // after the switch.
        assertTrue(Camera1Enumerator().isBackFacing(track.capturer.cameraId))
        assertFalse(video.thumbnailVideoView.mirror)

        video.findViewById<View>(R.id.activityVideoCall_endCallLayout).performClick()
        // Ending the call disconnects the room before the server is told the call is finished.
        assertEquals(Room.State.DISCONNECTED, room.state)
        assertTrue(video.isFinishing)
        await("call res-4 finished") { server.callStates["res-4"] == "finished" }
    }

    @Test
    fun callSelfTestAsksPermissionsThenPlaysTheFirstInstruction() {
        // The raw clip's URI is given a duration of 4000 ms, so the player can prepare it and it
        // completes after 4 seconds.
        val clip = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.audio_instruction_video_call1}")
        ShadowMediaPlayer.addMediaInfo(clip, ShadowMediaPlayer.MediaInfo(4000, 0))
        val test = AppDriver.open(Intent(app, VideoCallTestActivity::class.java))
        val asked = shadowOf(test).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        test.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val player = test.field<MediaPlayer>("player")
        assertEquals(clip, shadowOf(player).dataSource)
        assertTrue(player.isPlaying)
        // The first instruction's text shows while its clip plays.
        assertEquals(app.getString(R.string.VideoCall_test_tutorial_text_1), test.findViewById<TextView>(R.id.tvStatusWarmUp).text.toString())
        // CameraX finds no camera on this host: the screen closes, as on a phone without one.
        await("self-test closed") { test.isFinishing }
        // The first clip ends; closed by its end button in the pause before the next: no next clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        test.findViewById<View>(R.id.endCallActionFab).performClick()
        // The activity is taken down to destroyed before the further 2 seconds are idled.
        AppDriver.controller(test).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // With the 4000 ms clip long over, the text is still the first instruction and player is
        // null.
        assertEquals(app.getString(R.string.VideoCall_test_tutorial_text_1), test.findViewById<TextView>(R.id.tvStatusWarmUp).text.toString())
        assertNull(test.field<MediaPlayer?>("player"))
    }
}

/**
 * A file-wide shortcut that passes the condition to Page.await as a named argument.
 */
private fun await(what: String, condition: () -> Boolean) = Page.await(what, condition = condition)
