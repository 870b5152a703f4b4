/*
 * Runs one video call through the Twilio Video SDK. prepareVideoCall has to come before
 * startVideoCall so the local audio and video tracks exist when the connect options are built. The
 * room listener attaches the first remote participant's first video track to the primary view, and
 * the participant listener moves that sink as tracks are subscribed and unsubscribed.
 * remoteParticipantIdentity holds the single participant being shown, so later arrivals are
 * ignored until that one leaves. The lifecycle methods release the camera track on pause,
 * re-create and publish it on resume, and release both local tracks on destroy.
 */
package jp.talnetix.mdp.twilio

import android.content.Context
import com.twilio.video.CameraCapturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.util.Log
import tvi.webrtc.Camera1Enumerator

/**
 * One Twilio video call: the local camera shows in the thumbnail view, the first remote
 * participant's video in the primary view.
 */
class TwilioVideoCallManager(
    private val accessToken: String,
    private val roomName: String,
    private val thumbnailVideoView: VideoView,
    private val primaryVideoView: VideoView,
    private val context: Context
) {
    /**
     * Callbacks for the screen, all invoked from the room listener; none of them fires on a
     * connect failure or on a disconnect.
     */
    interface VideoCallListener {
        fun onParticipantConnected()
        fun onRoomConnected()
        fun onParticipantDisconnected()
    }

    /**
     * Null until setVideoCallListener is called; any event before then reaches nobody.
     */
    private var videoCallListener: VideoCallListener? = null
    /**
     * Set by startVideoCall and cleared in onDisconnected, so it is null before connecting and
     * after the room has gone.
     */
    private var room: Room? = null
    private var localAudioTrack: LocalAudioTrack? = null
    private var localVideoTrack: LocalVideoTrack? = null
    private var cameraCapturer: CameraCapturer? = null
    private val cameraEnumerator = Camera1Enumerator()
    /**
     * Lazy, so the camera list is read only on first use; null when no camera faces that way.
     */
    private val frontCameraId: String? by lazy { cameraEnumerator.deviceNames.firstOrNull { cameraEnumerator.isFrontFacing(it) } }
    private val backCameraId: String? by lazy { cameraEnumerator.deviceNames.firstOrNull { cameraEnumerator.isBackFacing(it) } }
    private var remoteParticipantIdentity: String? = null

    fun setVideoCallListener(listener: VideoCallListener) {
        videoCallListener = listener
    }

    /**
     * Creates the local audio and video tracks; the video shows in the thumbnail view.
     */
    fun prepareVideoCall() {
        Log.d()
        localAudioTrack = LocalAudioTrack.create(context, true)
        // Prefers the front camera and falls back to the back one. With no camera at all,
        // cameraCapturer and the video track stay null and the call goes ahead with audio only.
        val cameraId = frontCameraId ?: backCameraId ?: return
        cameraCapturer = CameraCapturer(context, cameraId)
        createLocalVideoTrack()
    }

    private fun createLocalVideoTrack() {
        val capturer = cameraCapturer ?: return
        localVideoTrack = LocalVideoTrack.create(context, true, capturer)
        // Mirrors the preview only for the front camera, so the self view looks like a mirror
        // while the back camera shows the scene unflipped.
        thumbnailVideoView.mirror = capturer.cameraId == frontCameraId
        localVideoTrack?.addSink(thumbnailVideoView)
    }

    fun startVideoCall() {
        Log.d()
        val builder = ConnectOptions.Builder(accessToken).roomName(roomName)
        // A missing track is simply left out of the options rather than stopping the connection.
        localAudioTrack?.let { builder.audioTracks(listOf(it)) }
        localVideoTrack?.let { builder.videoTracks(listOf(it)) }
        // The room is stored at once, before onConnected, so endCallClicked and the lifecycle
        // methods can reach a room that is still connecting.
        room = Video.connect(context, builder.build(), roomListener)
    }

    fun switchCameraClickListener() {
        Log.d()
        val capturer = cameraCapturer ?: return
        // Picks the camera facing the other way. On a device with a single camera that lookup is
        // null, so the method returns and nothing changes.
        val next = (if (capturer.cameraId == frontCameraId) backCameraId else frontCameraId) ?: return
        capturer.switchCamera(next)
        // Keeps the mirroring in step with the camera now in use, just as createLocalVideoTrack
        // does for the first one.
        thumbnailVideoView.mirror = next == frontCameraId
    }

    /**
     * Leaves the room and tells the server that the call has finished.
     */
    fun endCallClicked() {
        Log.d()
        room?.disconnect()
        // The server is told even if no room was ever joined; its result is only logged.
        NetworkManager.endVideoCallTwilio { Log.d("finish-call: ${it.isSuccess}") }
    }

    /**
     * The camera is given back while the screen is away: the video track is re-created and
     * published again here.
     */
    fun onActivityResume() {
        Log.d()
        // Re-creates the track only when onActivityPause has released it and prepareVideoCall
        // found a camera, so a second resume does nothing. Before connecting, room is null and the
        // new track is picked up later by startVideoCall.
        if (localVideoTrack == null && cameraCapturer != null) {
            createLocalVideoTrack()
            localVideoTrack?.let { room?.localParticipant?.publishTrack(it) }
        }
    }

    fun onActivityPause() {
        Log.d()
        localVideoTrack?.let {
            // The track is unpublished, released and then cleared, so onActivityResume can see
            // that a new one is needed.
            room?.localParticipant?.unpublishTrack(it)
            it.release()
        }
        localVideoTrack = null
    }

    fun onActivityDestroy() {
        Log.d()
        // Both tracks are released and set to null while cameraCapturer is kept, so a later resume
        // would still re-create the video track.
        room?.disconnect()
        localAudioTrack?.release()
        localVideoTrack?.release()
        localAudioTrack = null
        localVideoTrack = null
    }

    private fun addRemoteParticipant(participant: RemoteParticipant) {
        // Only one remote participant is shown at a time; anyone who joins while one is shown gets
        // no sink and no listener.
        if (remoteParticipantIdentity != null) {
            return
        }
        remoteParticipantIdentity = participant.identity
        // Attaches a video track the participant already has; a track subscribed later reaches the
        // view through participantListener's onVideoTrackSubscribed.
        participant.remoteVideoTracks.firstOrNull()?.remoteVideoTrack?.addSink(primaryVideoView)
        participant.setListener(participantListener)
    }

    private val roomListener = object : Room.Listener {
        override fun onConnected(room: Room) {
            Log.d(room.name)
            // On connecting, only the first participant already in the room is considered.
            room.remoteParticipants.firstOrNull()?.let { addRemoteParticipant(it) }
            videoCallListener?.onRoomConnected()
        }

        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            Log.d(twilioException.message)
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {}

        override fun onReconnected(room: Room) {}

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            Log.d()
            // Clearing the field keeps onActivityResume and onActivityPause from publishing or
            // unpublishing on a room that has gone.
            this@TwilioVideoCallManager.room = null
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            addRemoteParticipant(remoteParticipant)
            videoCallListener?.onParticipantConnected()
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            // Departures of participants who were never shown are ignored, so the screen hears
            // only of the shown one leaving, and after that the next arrival can take the primary
            // view.
            if (remoteParticipant.identity != remoteParticipantIdentity) {
                return
            }
            remoteParticipant.remoteVideoTracks.firstOrNull()?.remoteVideoTrack?.removeSink(primaryVideoView)
            remoteParticipantIdentity = null
            videoCallListener?.onParticipantDisconnected()
        }

        override fun onRecordingStarted(room: Room) {}

        override fun onRecordingStopped(room: Room) {}
    }

    private val participantListener = object : RemoteParticipant.Listener {
        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            // Every video track subscribed for the shown participant is added to the primary view.
            remoteVideoTrack.addSink(primaryVideoView)
        }

        override fun onVideoTrackUnsubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            remoteVideoTrack.removeSink(primaryVideoView)
        }

        override fun onAudioTrackPublished(p: RemoteParticipant, pub: RemoteAudioTrackPublication) {}
        override fun onAudioTrackUnpublished(p: RemoteParticipant, pub: RemoteAudioTrackPublication) {}
        override fun onAudioTrackSubscribed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, track: RemoteAudioTrack) {}
        override fun onAudioTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, e: TwilioException) {}
        override fun onAudioTrackUnsubscribed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, track: RemoteAudioTrack) {}
        override fun onVideoTrackPublished(p: RemoteParticipant, pub: RemoteVideoTrackPublication) {}
        override fun onVideoTrackUnpublished(p: RemoteParticipant, pub: RemoteVideoTrackPublication) {}
        override fun onVideoTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteVideoTrackPublication, e: TwilioException) {}
        override fun onAudioTrackEnabled(p: RemoteParticipant, pub: RemoteAudioTrackPublication) {}
        override fun onAudioTrackDisabled(p: RemoteParticipant, pub: RemoteAudioTrackPublication) {}
        override fun onVideoTrackEnabled(p: RemoteParticipant, pub: RemoteVideoTrackPublication) {}
        override fun onVideoTrackDisabled(p: RemoteParticipant, pub: RemoteVideoTrackPublication) {}
        override fun onDataTrackPublished(p: RemoteParticipant, pub: RemoteDataTrackPublication) {}
        override fun onDataTrackUnpublished(p: RemoteParticipant, pub: RemoteDataTrackPublication) {}
        override fun onDataTrackSubscribed(p: RemoteParticipant, pub: RemoteDataTrackPublication, track: RemoteDataTrack) {}
        override fun onDataTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteDataTrackPublication, e: TwilioException) {}
        override fun onDataTrackUnsubscribed(p: RemoteParticipant, pub: RemoteDataTrackPublication, track: RemoteDataTrack) {}
    }
}
