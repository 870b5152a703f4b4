/*
 * Answers a web page's request to pair a BLE measuring device and connect to it. execute checks
 * the JSON message, and pairingDevice stores the request in fields and registers a bond-state
 * receiver. startScanIfPossible then starts a scan once BLE support and the Bluetooth conditions
 * allow. The first scan result whose name matches a supported device family gets createBond, and
 * the bond completes either at once or through BleBroadcastReceiver. After that, connectDevice
 * connects with a receiver for the requested model and replies with result 1; declines and
 * failures reply with result 0. All state sits in fields of one shared instance, so pairingDevice
 * must run before the scan callback, the receiver or connectDevice read webView, modelName and
 * patientAlias.
 */
package jp.talnetix.mdp.minihandler

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView

import jp.co.talratec.ble.BleAccessSupport
import jp.co.talratec.ble.BleScan
import jp.co.talratec.ble.characteristic.NiproRemoteDeviceInformation
import jp.co.talratec.ble.device.BleDevice
import jp.co.talratec.ble.device.NiproDevice
import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UT201BLEDevice
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.DataManagerBLE.ModelName
import jp.talnetix.mdp.model.devicelinkage.BloodGlucoseReceiver
import jp.talnetix.mdp.model.devicelinkage.BloodPressureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyTemperatureReceiver
import jp.talnetix.mdp.model.devicelinkage.BodyWeightScaleReceiver
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

/**
 * RequestBlePairing message handler
 */
class RequestBlePairingHandler : RequestHandler {

    /**
     * webView, modelName, patientAlias and miniAppHandler are assigned only in pairingDevice, so
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    /**
     * Stays null unless the option object carries a category, and it is not reset, so it keeps its
     * value from an earlier request. connectDevice passes it only in the CareFastLink branch.
     */
    private var category: NiproRemoteDeviceInformation.Category? = null
    private lateinit var modelName: DataManagerBLE.ModelName
    private lateinit var patientAlias: String
    /**
     * deviceId and deviceName are overwritten by every scan result, including results that
     * onScanResult then skips.
     */
    private var deviceId: String? = null
    private var deviceName: String? = null
    /**
     * The device on which createBond was called; connectDevice connects to it and the receiver's
     * retry bonds it again.
     */
    private var mBluetoothDevice: BluetoothDevice? = null
    private lateinit var miniAppHandler: MiniAppHandler
    /**
     * One receiver object is reused across requests. isReceiverRegistered prevents a second
     * unregister, which Android rejects with IllegalArgumentException.
     */
    private val receiver: BleBroadcastReceiver = BleBroadcastReceiver()
    private var isReceiverRegistered = false
    /**
     * Replaced by a new scanner on each scan start; doConnect looks devices up in the current one.
     */
    private var bleScan: BleScan? = null
    /**
     * Set in execute. startScanIfPossible stops when it is null, and pairDevice, the receiver and
     * connectDevice dereference it with !!.
     */
    var applicationContext: Context? = null

    /**
     * JSON keys read from the request message; Category is nested inside the Option object.
     */
    enum class KeyName(val value: String) {
        Category("category"),
        Name("name"),
        Option("option"),
        PatientAlias("patient_alias"),
    }

    companion object {
        const val name: String = "requestBlePairing"

        // singleton
        private var instance: RequestBlePairingHandler? = null
        /**
         * Returns the shared handler, creating it once under a lock on the companion object; every
         * field carries over between requests.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: RequestBlePairingHandler().also {
                instance = it
            }
        }
    }

    /**
     * When the name, alias or category is missing, the method returns after a console log and
     * sends no reply to the page.
     */
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()

        if (data == null) {
            miniAppHandler.addConsoleLog("requestBlePairing: no data")
            return
        }

        applicationContext = miniAppHandler.activity.applicationContext

        try {
            // getString throws JSONException for a missing key, which the outer catch answers; the
            // emptiness check catches only an empty value.
            val name = data.getString(KeyName.Name.value)
            if (name.isNullOrEmpty()) {
                miniAppHandler.addConsoleLog("requestBlePairing: no name")
                return
            }

            val patientAlias = data.getString(KeyName.PatientAlias.value)
            if (patientAlias.isNullOrEmpty()) {
                miniAppHandler.addConsoleLog("requestBlePairing: no patientAlias")
                return
            }
            // Stored before the option is checked, so it stays set even when the request then
            // stops on a bad category.
            DataManager.patientAlias = patientAlias

            if (!data.has(KeyName.Option.value)) {
                Log.d("no Option")
            } else {
                // Throws JSONException when option is not an object, which goes to the outer catch
                // and its reply.
                val subObject = data.getJSONObject(KeyName.Option.value)

                if (!subObject.has(KeyName.Category.value)) {
                    miniAppHandler.addConsoleLog("requestBlePairing: no Category")
                    return
                }
                try {
                    // getInt failing here is handled by this inner catch, which logs only and
                    // sends no reply.
                    this.category = NiproRemoteDeviceInformation.Category.fromInt(subObject.getInt(KeyName.Category.value))
                } catch (e: JSONException) {
                    miniAppHandler.addConsoleLog("requestBlePairing: " + e.localizedMessage)
                    return
                }
            }
            Log.d("deviceName: $name, patientAlias: $patientAlias")

            val modelName = ModelName(name)
            // In the null branch the reply carries result 0, an empty id and the requested name.
            if (modelName != null) {
                pairingDevice(webView, modelName, patientAlias, miniAppHandler)
            } else {
                miniAppHandler.addConsoleLog("requestBlePairing: unsupported model [$name]")
                sendResult(webView, "", name, patientAlias, 0)
            }
        } catch (e: JSONException) {
            miniAppHandler.addConsoleLog("requestBlePairing: " + e.localizedMessage)
            // The reply carries empty strings and result 0, because the name and alias may not
            // have been read yet.
            sendResult(webView, "", "", "", 0)
        }
    }

    /**
     * Sends a JSON object of the form {"requestBlePairing":{"id","name","patient_alias","result"}}
     * through createResponse. The script is posted to the WebView's thread because connectDevice
     * calls this from a Default-dispatcher thread.
     */
    private fun sendResult(webView: WebView, id: String, name: String, patientAlias: String, resultValue: Int) {
        Log.d()
        val data = RequestBlePairingHandlerResponseData(id, name, patientAlias, resultValue)
        val response = RequestBlePairingHandlerResponse(requestBlePairing = data)
        val jsonStr = Json.encodeToString(response)
        val result = MiniAppHandler.createResponse(jsonStr)
        Log.d("response: $result")
        webView.post {
            webView.evaluateJavascript(result, null)
        }
    }

    /**
     * Property names become JSON keys unchanged, so the page sees requestBlePairing as the outer
     * key.
     */
    @Serializable
    class RequestBlePairingHandlerResponse(
        val requestBlePairing: RequestBlePairingHandlerResponseData
    )

    /**
     * patient_alias keeps its snake-case spelling in the JSON because it is the property name.
     */
    @Serializable
    class RequestBlePairingHandlerResponseData(
        val id: String,
        val name: String,
        val patient_alias: String,
        val result: Int
    )

    private fun pairingDevice(webView: WebView, modelName: ModelName, patientAlias: String, miniAppHandler: MiniAppHandler) {
        Log.d()

        // A receiver left from an earlier request that ended without a bond is removed first.
        unregisterReceiver()
        /**
         * Fields are assigned after unregisterReceiver so that it still unregisters from the
         * previous request's activity.
         */
        this.webView = webView
        this.modelName = modelName
        this.patientAlias = patientAlias
        this.miniAppHandler = miniAppHandler

        val filter: IntentFilter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        /**
         * Registered on the activity, not the application context, so the registration lives only
         * as long as that screen.
         */
        miniAppHandler.activity.registerReceiver(receiver, filter)
        isReceiverRegistered = true

        /**
         * The scan may not start now; in that case the permission handler set in
         * startScanIfPossible retries it.
         */
        startScanIfPossible(miniAppHandler.activity)
    }

    /** Unregisters the bond receiver that pairingDevice registered, if it still is. */
    private fun unregisterReceiver() {
        // One registered on a screen since destroyed went with that screen.
        if (isReceiverRegistered && !miniAppHandler.activity.isDestroyed) {
            // This is reached only with the flag set, and pairingDevice sets the flag after
            // assigning miniAppHandler, so the lateinit is initialized here.
            miniAppHandler.activity.unregisterReceiver(receiver)
        }
        // Cleared even when the screen was destroyed, so later calls do not try to unregister
        // again.
        isReceiverRegistered = false
    }

    /**
     * The retry handler is installed first, so if the condition check fails it stays in place and
     * HomeActivity calling onSuccess reruns this method. It is cleared once scanning starts or
     * when BLE is unsupported.
     */
    private fun startScanIfPossible(activity: Activity) {
        Log.d()

        val context = applicationContext
            ?: return Log.d("no applicationContext")

        // Throws ClassCastException when the handler's activity is not a HomeActivity.
        val homeActivity = activity as HomeActivity
        homeActivity.permissionResultHandler = object : HomeActivity.PermissionResultHandler{
            override fun onSuccess() {
                Log.d()
                startScanIfPossible(activity)           // retry
            }
        }

        if (BleAccessSupport.isBleSupported(context)) {
            if (BleAccessSupport.checkBluetoothCondition(activity)) {
                Log.d("isPermissions OK")
                homeActivity.permissionResultHandler = null

                // The callback is set before startScan, and each attempt builds a fresh scanner on
                // MDPContext.context.
                bleScan = BleScan(MDPContext.context)
                bleScan!!.setOnScanResultCallback(onScanResult)
                bleScan?.startScan()
            } else {
                Log.d("isPermissions NG")
                // retry later
            }
        } else {
            Log.d("is not BleSupported")
            homeActivity.permissionResultHandler = null

            // Unsupported hardware gets only this dialog; the page receives no reply.
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(MDPContext.context)
            alertDialog.setTitle("BLE\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002")
                .setMessage("\u3053\u306e\u7aef\u672b\u3067\u306fBLE\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002")
            alertDialog.setPositiveButton("OK", null)
            alertDialog.show()
        }
    }

    /**
     * The match uses only the advertised name, never the requested modelName, and the families are
     * checked in order, the name-prefix test last. doConnect receives the device name as the
     * lookup key. Unmatched names return early and leave the scan running.
     */
    private val onScanResult: BleScan.OnScanResult = BleScan.OnScanResult { info ->
        deviceId = info.uuid
        deviceName = info.name
        Log.d("onScanResult [deviceName: $deviceName]")

        if (deviceName == null) {
            Log.d("no deviceName")
            return@OnScanResult
        }

        var isPaired = false

        if (UA651BLEDevice.isCompatibleWith(deviceName)) {
            if (! doConnect(deviceName!!)) {
                Log.d("UA651BLEDevice: Connection failed")
            } else {
                Log.d("UA651BLEDevice: Successfully connected")
                isPaired = true
            }
        } else if (UT201BLEDevice.isCompatibleWith(deviceName)) {
            if (! doConnect(deviceName!!)) {
                Log.d("UT201BLEDevice: Connection failed")
            } else {
                Log.d("UT201BLEDevice: Successfully connected")
                isPaired = true
            }
        } else if (UC352BLEDevice.isCompatibleWith(deviceName!!)) {
            if (! doConnect(deviceName!!)) {
                Log.d("UC352BLEDevice: Connection failed")
            } else {
                Log.d("UC352BLEDevice: Successfully connected")
                isPaired = true
            }
        } else if (deviceName?.startsWith("NIPRO") == true) {
            if (! doConnect(deviceName!!)) {
                Log.d("NiproDevice: Connection failed")
            } else {
                Log.d("NiproDevice: Successfully connected")
                isPaired = true
            }
        } else {
            // other
            Log.d("unsupported device")
            return@OnScanResult
        }

        // Scanning stops after the first supported device, whether or not pairing started.
        bleScan?.stopScan()

        if (!isPaired) {
            // isPaired is false here, so this always reports result 0, and no bond broadcast is
            // awaited. On success the result comes later from connectDevice.
            unregisterReceiver()
            sendResult(webView, "", modelName.value, patientAlias, if(isPaired) 1 else 0)
            return@OnScanResult
        }
    }

    /**
     * Returns false when the scanner has no info or no BluetoothDevice for the key; otherwise it
     * returns pairDevice's answer.
     */
    private fun doConnect(uuid: String): Boolean {
        Log.d()

        val info = bleScan?.getBleDeviceInfo(uuid)
        return if (info == null) {
            Log.d("info is null [$uuid]")
            false
        } else if (info.bluetoothDevice == null) {
            Log.d("device is null")
            false
        } else {
            val device = info.bluetoothDevice!!
            if (pairDevice(device)) {
                Log.d("paired successfully")
                true
            } else {
                Log.d("pairing failed")
                false
            }
        }
    }

    /**
     * Returns true when createBond starts bonding, leaving the receiver to finish, or when the
     * device is already bonded. Example: createBond returns false and bondState is BOND_BONDED, so
     * connectDevice is launched and the method returns true. With BOND_BONDING instead, it returns
     * false and onScanResult replies 0. A thrown exception, such as SecurityException, also gives
     * false.
     */
    private fun pairDevice(device: BluetoothDevice): Boolean {
        Log.d("$device")

        var isSuccess = true
        // Throws if applicationContext is null; execute sets it before any scan.
        Log.d("thread(true:Main/false:IO) ${Thread.currentThread() == applicationContext!!.mainLooper.thread}")

        try {
            mBluetoothDevice = device
            if (!device.createBond()) {                     // ペアリング要求
                val pairState = mBluetoothDevice!!.bondState
                Log.d("Pairing state check: $pairState")
                when(pairState) {
                    BluetoothDevice.BOND_BONDED -> {
                        // connectDevice runs on Dispatchers.Default, off the thread that reported
                        // the bond. No bond broadcast is awaited.
                        unregisterReceiver()
                        GlobalScope.launch(Dispatchers.Default) {
                            connectDevice()
                        }
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            } else {
                Log.d("Pairing Success")
            }
        } catch (e: Exception) {
            isSuccess = false
            Log.d("Pairing failure [${e.message}]")
        }
        return isSuccess
    }

    inner class BleBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("${intent.action}")
            // The same !! dereference as in pairDevice; this runs on whatever thread delivers the
            // broadcast.
            Log.d("thread(true:Main/false:IO) ${Thread.currentThread() == applicationContext!!.mainLooper.thread}")

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) {
                // A missing extra reads as BOND_NONE and so also ends the request.
                val status = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                when (status) {
                    // BOND_NONE means the user declined or the bonding failed: the request ends
                    // with result 0. Any unknown state calls createBond again.
                    BluetoothDevice.BOND_NONE -> {
                        Log.d("BOND_NONE")
                        unregisterReceiver()
                        sendResult(webView, "", modelName.value, patientAlias, 0)
                    }
                    BluetoothDevice.BOND_BONDING -> {
                        Log.d("BOND_BONDING")
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        Log.d("BOND_BONDED")
                        // Unregistering before connecting stops later bond changes from launching
                        // connectDevice a second time.
                        unregisterReceiver()
                        GlobalScope.launch(Dispatchers.Default) {
                            connectDevice()
                        }
                    }
                    else -> {
                        Log.d("other status")
                        mBluetoothDevice?.createBond()
                    }
                }
            }
        }
    }

    /**
     * Runs on a Default-dispatcher thread. Without a deviceName or device it returns with no reply
     * to the page. cancelWaitConnect is called on all four device classes before the new
     * connection starts.
     */
    internal fun connectDevice() {

        Log.d("thread(true:Main/false:IO) ${Thread.currentThread() == applicationContext!!.mainLooper.thread}")

        if (deviceName == null) {
            Log.d("no deviceName")
            return
        }
        if (mBluetoothDevice == null) {
            Log.d("no device")
            return
        }

        NiproDevice.cancelWaitConnect()
        UA651BLEDevice.cancelWaitConnect()
        UC352BLEDevice.cancelWaitConnect()
        UT201BLEDevice.cancelWaitConnect()

        // Models outside these four branches connect to nothing, yet still get result 1 below.
        when(modelName)  {
            ModelName.UA651BLE -> {
                val receiver = BloodPressureReceiver()
                val device = UA651BLEDevice.getInstance(mBluetoothDevice)
                device.setMeasurementCallback(receiver)
                device.setDeviceInformationCallback(receiver)
                // The connect result is only logged; the reply below does not depend on it.
                val result = device.connectWithInitialize(MDPContext.context)
                Log.d("connect: $result")
                UA651BLEDevice.saveDeviceName(deviceName, applicationContext)
            }
            ModelName.CareFastLink -> {
                val receiver = BloodGlucoseReceiver()
                // Added on every CareFastLink connect; the callback only logs.
                NiproDevice.addDeviceConnectionCallback(bloodGlucoseConnectionCallback)
                // The saved name is set to empty before connecting and replaced with the scanned
                // name afterwards; note this class takes the context first, unlike the others.
                NiproDevice.saveDeviceName(MDPContext.context, "")
                val instance = NiproDevice.getInstance(mBluetoothDevice)
                val result = instance.connectAndInitialize(
                    MDPContext.context,
                    category,
                    receiver,
                    receiver
                )
                Log.d("connect: $result")
                NiproDevice.saveDeviceName(applicationContext, deviceName)
            }
            ModelName.UT201BLE -> {
                val receiver = BodyTemperatureReceiver()
                val device = UT201BLEDevice.getInstance(mBluetoothDevice)
                device.setMeasurementCallback(receiver)
                device.setDeviceInformationCallback(receiver)
                val result = device.connectWithInitialize(MDPContext.context)
                Log.d("connect: $result")
                UT201BLEDevice.saveDeviceName(deviceName, applicationContext)
            }
            ModelName.UC352BLE -> {
                val receiver = BodyWeightScaleReceiver()
                val device = UC352BLEDevice.getInstance(mBluetoothDevice!!)
                device.setMeasurementCallback(receiver)
                device.setDeviceInformationCallback(receiver)
                val result = device.connectWithInitialize(MDPContext.context)
                Log.d("connect: $result")
                UC352BLEDevice.saveDeviceName(deviceName!!, applicationContext!!)
            }
            else -> {
            }
        }

        // Result 1 is sent once the connect call returns, with modelName.value as id and the
        // scanned deviceName as name.
        sendResult(webView, modelName.value, deviceName!!, patientAlias, 1)
    }

    /**
     * Only logs connection, disconnection and battery-level events.
     */
    private val bloodGlucoseConnectionCallback: BleDevice.BleDeviceConnectionCallback =
        object : BleDevice.BleDeviceConnectionCallback {
            override fun onConnect() {
                Log.d()
            }

            override fun onDisconnect() {
                Log.d()
            }

            override fun onNotifyBatteryLevel(batteryLevel: Int) {
                Log.d("battery level: $batteryLevel")
            }
        }
}
