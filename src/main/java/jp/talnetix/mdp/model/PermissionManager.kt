/*
 * Groups Android runtime permissions into location, audio, camera and photo sets, checks whether a
 * set is fully granted, and asks the system for one. Each has* method checks the permissions in
 * order and returns false at the first one not granted, so true means all are held. Every grant*
 * method passes the same request code, so the activity's result callback cannot tell the sets
 * apart by code and must read the permission names it receives.
 */
package jp.talnetix.mdp.model

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import jp.talnetix.mdp.util.RequestCodeConfig

object PermissionManager {

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    val audioPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
    )

    /**
     * Rebuilt on every read. Below Android 13 (TIRAMISU) it holds camera plus external storage
     * read and write. From 13 on it holds camera plus READ_MEDIA_IMAGES, the media permission that
     * platform version introduced for images.
     */
    val cameraPermissions: Array<String> get() {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        }
    }

    /**
     * The same version split as cameraPermissions, but read access only.
     */
    private fun getPhotoLibraryPermissions() : Array<String> {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        } else {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
            )
        }
    }

    /**
     * Reads the same version-dependent set that grantCameraPermissions requests, so a check and a
     * request on one device name the same permissions.
     */
    fun hasCameraPermissions(context: Context) : Boolean {
        cameraPermissions.forEach {
            val granted = (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                return false
            }
        }
        return true
    }

    fun hasLocationPermissions(context: Context) : Boolean {
        locationPermissions.forEach {
            val granted = (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                return false
            }
        }
        return true
    }

    fun hasPhotoLibraryPermissions(context: Context) : Boolean {
        getPhotoLibraryPermissions().forEach {
            val granted = (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                return false
            }
        }
        return true
    }

    fun hasAudioPermissions(context: Context) : Boolean {
        audioPermissions.forEach {
            val granted = (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                return false
            }
        }
        return true
    }

    /**
     * Runs the same loop as the four fixed checks, but on any set the caller chooses. An empty
     * array returns true without calling checkSelfPermission.
     */
    fun hasPermissions(context: Context, permissions: Array<String>) : Boolean {
        permissions.forEach {
            val granted = (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                return false
            }
        }
        return true
    }

    /**
     * Only starts the request and returns at once. The user's answer arrives later in the
     * activity's onRequestPermissionsResult, with RequestCodeConfig.requestPermission as the code.
     */
    fun grantCameraPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            cameraPermissions,
            RequestCodeConfig.requestPermission
        )
    }

    fun grantLocationPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            locationPermissions,
            RequestCodeConfig.requestPermission
        )
    }

    fun grantPhotoLibraryPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            getPhotoLibraryPermissions(),
            RequestCodeConfig.requestPermission
        )
    }

    fun grantAudioPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            audioPermissions,
            RequestCodeConfig.requestPermission
        )
    }

    /**
     * Accepts any set, and the public audioPermissions array can be passed here or to
     * hasPermissions.
     */
    fun grantPermissions(activity: Activity, permissions: Array<String>) {
        ActivityCompat.requestPermissions(
            activity,
            permissions,
            RequestCodeConfig.requestPermission
        )
    }
}
