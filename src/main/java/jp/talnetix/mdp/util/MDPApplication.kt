/*
 * Runs process-wide startup: it publishes itself as a singleton, readies MDPContext and the
 * default Realm database, and fetches the push token. If Bluetooth LE is permitted, it also
 * registers the measurement-device receivers. Token handling is asynchronous: the fetch stores the
 * token in DataManager.deviceToken and uploads it only once an authorized key exists. The upload
 * runs on a background coroutine. It also supplies the CameraX configuration and device identity
 * strings.
 */
package jp.talnetix.mdp.util

import android.app.Activity
import android.app.Application
import android.os.Build
import android.provider.Settings

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import io.realm.Realm
import io.realm.RealmConfiguration

import jp.co.talratec.ble.device.BleDevice
import jp.co.talratec.ble.BleAccessSupport
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.MDPRealmMigration
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.model.devicelinkage.BloodGlucoseReceiver
import jp.talnetix.mdp.model.devicelinkage.BloodPressureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyTemperatureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyWeightScaleReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MDPApplication: Application(), CameraXConfig.Provider {
    companion object {
        /**
         * Set at the very start of onCreate; reading it earlier throws, because it is lateinit.
         */
        lateinit var instance: MDPApplication
    }

    /**
     * Read by the incoming-call timeout in NotificationUtils to decide whether to reject the call
     * and close IncomingCallActivity.
     */
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        Log.d()

        instance = this

        // Runs before Realm and token setup, so MDPContext is ready for everything that runs
        // afterwards.
        MDPContext.onCreateApplication(applicationContext)

        initRealm()

        refreshDeviceToken()

        // Register Bluetooth peripheral receivers
        if (BleAccessSupport.isPermissions(this)) {
            // Receivers are registered only when permissions are already granted at startup;
            // otherwise nothing is registered for this process.
            BleDevice.waitForConnection(
                this,
                0,
                BloodGlucoseReceiver(),
                BloodGlucoseReceiver(), // serves both device information and stored records
                BloodPressureReceiver(),
                BodyTemperatureReceiver(),
                BodyWeightScaleReceiver()
                )
        } else {
            Log.d("not permitted bluetooth le")
        }
    }

    fun androidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun model(): String {
        // For example, manufacturer "Acme" and model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    private fun refreshDeviceToken() {
        Log.d()

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.d("Fetching FCM registration token failed " + task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result
            Log.d(token)
            DataManager.deviceToken = token

            // Without an authorized key, the token is only stored, so a later uploadDeviceToken
            // call can still send it.
            if (DataManager.authorizedKey != null) {
                uploadDeviceToken()
            }
        })
    }

    fun uploadDeviceToken() {
        Log.d()
        val (pushToken, authorizedKey) = DataManager.deviceToken to DataManager.authorizedKey
        if (authorizedKey.isNullOrEmpty()) {
            Log.d("no authorizedKey")
            return
        }

        // A new scope is created per call and is not tied to any lifecycle; the result is only
        // logged, so a failure is not retried here.
        CoroutineScope(Dispatchers.Default).launch {
            val result = NetworkManager.registerPushToken(pushToken, authorizedKey)
            if (result.isSuccess) {
                Log.d("successfully registerPushToken")
            } else {
                Log.d("failed to registerPushToken: ${result.message}")
            }
        }
    }

    override fun getCameraXConfig(): CameraXConfig {
        Log.d()
        return Camera2Config.defaultConfig()
    }

    private fun initRealm() {
        Log.d()
        Realm.init(this)
        // Schema version 3 with MDPRealmMigration: opening a database stored at an older version
        // runs the migration first.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
            .schemaVersion(3)
            .allowWritesOnUiThread(true)
            .migration(MDPRealmMigration())
            .build())
    }
}
