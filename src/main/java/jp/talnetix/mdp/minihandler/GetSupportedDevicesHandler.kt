/*
 * Answers the mini-app "getSupportedDevices" request with a fixed list of four Bluetooth LE
 * devices. Each entry pairs a model with an id from DataManagerBLE, a measurement target and a
 * device type. The list is wrapped in the nested serializable classes, encoded to JSON, turned
 * into a script by MiniAppHandler.createResponse and run in the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class GetSupportedDevicesHandler : RequestHandler {

    companion object {
        const val name: String = "getSupportedDevices"

        private var instance: GetSupportedDevicesHandler? = null
        fun getInstance(): GetSupportedDevicesHandler {
            // Double-checked locking: the first read skips the lock, and the second check inside
            // synchronized stops two threads that race on the first call from each creating a
            // handler.
            return instance ?: synchronized(this) {
                instance ?: GetSupportedDevicesHandler().also { instance = it }
            }
        }
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        val devices = listOf(
            GetSupportedDevicesResponseDevice(
                DataManagerBLE.getDeviceId(DataManagerBLE.ModelName.CareFastLink),
                DataManagerBLE.ModelName.CareFastLink.value,
                DataManagerBLE.DeviceTarget.BloodGlucose.value,
                DataManagerBLE.DeviceType.BluetoothLE.value
            ),
            GetSupportedDevicesResponseDevice(
                DataManagerBLE.getDeviceId(DataManagerBLE.ModelName.UA651BLE),
                DataManagerBLE.ModelName.UA651BLE.value,
                DataManagerBLE.DeviceTarget.BloodPressure.value,
                DataManagerBLE.DeviceType.BluetoothLE.value
            ),
            GetSupportedDevicesResponseDevice(
                DataManagerBLE.getDeviceId(DataManagerBLE.ModelName.UT201BLE),
                DataManagerBLE.ModelName.UT201BLE.value,
                DataManagerBLE.DeviceTarget.BodyTemperature.value,
                DataManagerBLE.DeviceType.BluetoothLE.value
            ),
            GetSupportedDevicesResponseDevice(
                DataManagerBLE.getDeviceId(DataManagerBLE.ModelName.UC352BLE),
                DataManagerBLE.ModelName.UC352BLE.value,
                DataManagerBLE.DeviceTarget.BodyWeight.value,
                DataManagerBLE.DeviceType.BluetoothLE.value
            )
        )
        val response = GetSupportedDevicesResponse(GetSupportedDevicesResponseDevices(devices))

        // Property names become JSON keys, so renaming a field in the nested classes changes what
        // the page receives.
        val responseJson = Json.encodeToString(response)
        val jsResponse = MiniAppHandler.createResponse(responseJson)
        Log.d("response: $jsResponse")

        // evaluateJavascript has to run on the WebView's UI thread, and post queues it there so
        // that execute can be called from any thread.
        webView.post {
            webView.evaluateJavascript(jsResponse, null)
        }
    }

    /**
     * Gives the output shape {"getSupportedDevices":{"devices":[{"id","name","target","type"}]}}.
     */
    @Serializable
    class GetSupportedDevicesResponse(val getSupportedDevices: GetSupportedDevicesResponseDevices)
    @Serializable
    class GetSupportedDevicesResponseDevices(val devices: List<GetSupportedDevicesResponseDevice>)
    @Serializable
    class GetSupportedDevicesResponseDevice(val id: String, val name: String, val target: String, val type: String)
}
