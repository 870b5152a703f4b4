/*
 * Checks and requests the camera permission. hasPermission asks ContextCompat for the current
 * grant. RequestContract wraps the library's single-permission contract with the permission fixed
 * to CAMERA, so callers launch it with Unit and get back a Boolean.
 */
package jp.talnetix.mdp.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * The camera permission of the QR scanners.
 */
object CameraPermission {
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * Requests the camera permission; the result is whether it was granted.
     */
    class RequestContract : ActivityResultContract<Unit, Boolean>() {
        /**
         * Both the intent and the parsed result come from this contract, so a cancelled or denied
         * request yields whatever it reports, false for a denial.
         */
        private val contract = ActivityResultContracts.RequestPermission()

        override fun createIntent(context: Context, input: Unit): Intent =
            contract.createIntent(context, Manifest.permission.CAMERA)

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            contract.parseResult(resultCode, intent)
    }
}
