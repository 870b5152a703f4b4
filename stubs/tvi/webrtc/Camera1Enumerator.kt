// Stand-in for tvi.webrtc.Camera1Enumerator (WebRTC's camera list, shipped inside com.twilio:video-android,
// whose native part cannot load on the JVM): the cameras that android.hardware.Camera reports.
package tvi.webrtc

import android.hardware.Camera

@Suppress("DEPRECATION")
class Camera1Enumerator {
    val deviceNames: Array<String>
        get() = Array(Camera.getNumberOfCameras()) { "Camera $it" }

    fun isFrontFacing(deviceName: String) = facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT

    fun isBackFacing(deviceName: String) = facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK

    private fun facing(deviceName: String) =
        Camera.CameraInfo().also { Camera.getCameraInfo(deviceName.removePrefix("Camera ").toInt(), it) }.facing
}
