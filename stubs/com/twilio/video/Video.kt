// Stand-in for Twilio Video (com.twilio:video-android): the served library cannot run here because its
// native part (libtwilio_video_android_so.so, built against Android's libc, liblog and OpenSL ES) does
// not load on the JVM, and Twilio's service is not on this host. The members TwilioVideoCallManager
// and the layouts use: tracks and capturer keep their state, a room holds the local participant and
// connects to no one.
package com.twilio.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

/** Where a video track's frames are drawn. */
class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var mirror = false
}

abstract class VideoTrack {
    /** The views that show this track. */
    val sinks = mutableListOf<VideoView>()

    fun addSink(sink: VideoView) {
        if (sink !in sinks) sinks.add(sink)
    }

    fun removeSink(sink: VideoView) {
        sinks.remove(sink)
    }
}

class LocalAudioTrack private constructor() {
    fun release() {
    }

    companion object {
        @JvmStatic
        fun create(context: Context, enabled: Boolean): LocalAudioTrack? = LocalAudioTrack()
    }
}

/** The camera that the local video comes from, named as tvi.webrtc.Camera1Enumerator names it. */
class CameraCapturer(context: Context, cameraId: String) {
    var cameraId: String = cameraId
        private set

    fun switchCamera(newCameraId: String) {
        cameraId = newCameraId
    }
}

class LocalVideoTrack private constructor(val capturer: CameraCapturer) : VideoTrack() {
    /**
     * Only drops the sinks, while Twilio's release also frees the native track, after which it
     * must not be used.
     */
    fun release() {
        sinks.clear()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, enabled: Boolean, capturer: CameraCapturer): LocalVideoTrack? = LocalVideoTrack(capturer)
    }
}

class ConnectOptions private constructor(
    val roomName: String?,
    val audioTracks: List<LocalAudioTrack>,
    val videoTracks: List<LocalVideoTrack>
) {
    /**
     * The access token is dropped unchecked, while Twilio's connect reports a bad token through
     * onConnectFailure.
     */
    class Builder(accessToken: String) {
        private var roomName: String? = null
        private var audioTracks = listOf<LocalAudioTrack>()
        private var videoTracks = listOf<LocalVideoTrack>()

        fun roomName(roomName: String) = apply { this.roomName = roomName }
        fun audioTracks(audioTracks: List<LocalAudioTrack>) = apply { this.audioTracks = audioTracks }
        fun videoTracks(videoTracks: List<LocalVideoTrack>) = apply { this.videoTracks = videoTracks }
        fun build() = ConnectOptions(roomName, audioTracks, videoTracks)
    }
}

object Video {
    /** Joins the room named in the options; the listener hears of it on the caller's looper. */
    @JvmStatic
    fun connect(context: Context, connectOptions: ConnectOptions, roomListener: Room.Listener): Room =
        Room(connectOptions.roomName ?: "", LocalParticipant(connectOptions.audioTracks, connectOptions.videoTracks), roomListener)
            .also { it.connect() }
}

class Room internal constructor(val name: String, val localParticipant: LocalParticipant, private val listener: Listener) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED }

    var state = State.CONNECTING
        private set

    /** No one else can join a room on this host. */
    val remoteParticipants: List<RemoteParticipant> = emptyList()

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Reaches CONNECTED on the next looper turn with no network step; only onConnected and
     * onDisconnected are ever called on the listener.
     */
    internal fun connect() = handler.post {
        if (state == State.CONNECTING) {
            state = State.CONNECTED
            listener.onConnected(this)
        }
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        handler.post { listener.onDisconnected(this, null) }
    }

    interface Listener {
        fun onConnected(room: Room)
        fun onConnectFailure(room: Room, twilioException: TwilioException)
        fun onReconnecting(room: Room, twilioException: TwilioException)
        fun onReconnected(room: Room)
        fun onDisconnected(room: Room, twilioException: TwilioException?)
        fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant)
        fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant)
        fun onRecordingStarted(room: Room)
        fun onRecordingStopped(room: Room)
    }
}

class LocalParticipant internal constructor(val localAudioTracks: List<LocalAudioTrack>, videoTracks: List<LocalVideoTrack>) {
    /** The video tracks published in the room. */
    val localVideoTracks: MutableList<LocalVideoTrack> = videoTracks.toMutableList()

    /**
     * Takes effect at once, with none of the LocalParticipant.Listener callbacks Twilio gives when
     * a track is published.
     */
    fun publishTrack(track: LocalVideoTrack): Boolean = track !in localVideoTracks && localVideoTracks.add(track)

    fun unpublishTrack(track: LocalVideoTrack): Boolean = localVideoTracks.remove(track)
}

class RemoteParticipant internal constructor(val identity: String, val remoteVideoTracks: List<RemoteVideoTrackPublication>) {
    /**
     * Kept but never called here, since no remote participant exists.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onAudioTrackPublished(p: RemoteParticipant, pub: RemoteAudioTrackPublication)
        fun onAudioTrackUnpublished(p: RemoteParticipant, pub: RemoteAudioTrackPublication)
        fun onAudioTrackSubscribed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, track: RemoteAudioTrack)
        fun onAudioTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, e: TwilioException)
        fun onAudioTrackUnsubscribed(p: RemoteParticipant, pub: RemoteAudioTrackPublication, track: RemoteAudioTrack)
        fun onVideoTrackPublished(p: RemoteParticipant, pub: RemoteVideoTrackPublication)
        fun onVideoTrackUnpublished(p: RemoteParticipant, pub: RemoteVideoTrackPublication)
        fun onVideoTrackSubscribed(p: RemoteParticipant, pub: RemoteVideoTrackPublication, track: RemoteVideoTrack)
        fun onVideoTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteVideoTrackPublication, e: TwilioException)
        fun onVideoTrackUnsubscribed(p: RemoteParticipant, pub: RemoteVideoTrackPublication, track: RemoteVideoTrack)
        fun onAudioTrackEnabled(p: RemoteParticipant, pub: RemoteAudioTrackPublication)
        fun onAudioTrackDisabled(p: RemoteParticipant, pub: RemoteAudioTrackPublication)
        fun onVideoTrackEnabled(p: RemoteParticipant, pub: RemoteVideoTrackPublication)
        fun onVideoTrackDisabled(p: RemoteParticipant, pub: RemoteVideoTrackPublication)
        fun onDataTrackPublished(p: RemoteParticipant, pub: RemoteDataTrackPublication)
        fun onDataTrackUnpublished(p: RemoteParticipant, pub: RemoteDataTrackPublication)
        fun onDataTrackSubscribed(p: RemoteParticipant, pub: RemoteDataTrackPublication, track: RemoteDataTrack)
        fun onDataTrackSubscriptionFailed(p: RemoteParticipant, pub: RemoteDataTrackPublication, e: TwilioException)
        fun onDataTrackUnsubscribed(p: RemoteParticipant, pub: RemoteDataTrackPublication, track: RemoteDataTrack)
    }
}

class RemoteVideoTrack internal constructor() : VideoTrack()

class RemoteVideoTrackPublication internal constructor(val remoteVideoTrack: RemoteVideoTrack?)

class RemoteAudioTrack internal constructor()

class RemoteAudioTrackPublication internal constructor()

class RemoteDataTrack internal constructor()

class RemoteDataTrackPublication internal constructor()

class TwilioException(message: String) : Exception(message)
