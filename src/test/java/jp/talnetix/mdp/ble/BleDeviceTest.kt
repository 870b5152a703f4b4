/*
 * Runs each BLE device through the app end to end: a logged-in Home, the page's requestBlePairing
 * posted through Page, and a PlayedDevice that advertises, bonds and connects. Answers to the page
 * are read back from the scripts Home evaluated. A reading is then checked three ways: as the
 * updateHealthData announcement, as the record DataManagerHealthRecord stores and as the single
 * row uploaded to the server. PlayedDevice.host sets whether Bluetooth is on and permitted before
 * Home opens. The last test sets up bonds and saved names directly to check reconnecting.
 */
package jp.talnetix.mdp.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.talratec.ble.BleAccessSupport
import jp.co.talratec.ble.device.NiproDevice
import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UT201BLEDevice
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.DataManagerHealthRecord
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.HealthRecords

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class BleDeviceTest {
    /**
     * Started as each instance is made; JUnit makes one instance per test, so every test starts
     * the server afresh.
     */
    private val server = AppDriver.startServer()
    private val at = "2024-05-06 07:08:09"
    /**
     * Tests query the store from atDate to atDate, so only a record stamped exactly then matches.
     */
    private val atDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at)!!

    @After
    fun close() = AppDriver.closeAll()

    /**
     * putOpt leaves option out when it is null, so only the glucose pairing sends one.
     */
    private fun request(home: HomeActivity, model: String, alias: String, option: JSONObject? = null) =
        Page.post(home, "requestBlePairing", JSONObject().put("name", model).put("patient_alias", alias).putOpt("option", option))

    /**
     * Each requestBlePairing answer is reduced to id, name, patient_alias and result in one
     * string, in the order the scripts were evaluated; JSONObject.get throws on a missing key.
     */
    private fun answers(home: HomeActivity) = Page.scripts(home).filter { it.contains("requestBlePairing") }
        .map { Page.payload(it).getJSONObject("requestBlePairing").let { a -> "${a["id"]} ${a["name"]} ${a["patient_alias"]} ${a["result"]}" } }

    /** Pairing as the page asks for it, the device advertising and bonding; then it comes in range. */
    private fun pair(home: HomeActivity, device: PlayedDevice, model: String, alias: String, option: JSONObject? = null) {
        request(home, model, alias, option)
        bond(home, device, model, alias)
    }

    private fun bond(home: HomeActivity, device: PlayedDevice, model: String, alias: String) {
        device.advertise()
        device.bonded()
        Page.awaitAnswer(home, "requestBlePairing")
        // The answer must be the first and only one so far, with the model as id, the device's
        // name, the alias and result 1.
        assertEquals(listOf("$model ${device.name} $alias 1"), answers(home))
        device.connect()
    }

    /**
     * single() fails unless exactly one row was uploaded for that table and alias; the values come
     * back in the order of the keys.
     */
    private fun uploaded(table: String, alias: String, vararg keys: String) =
        server.healthRecords.records(table, alias).single().let { r -> keys.map { r[it] } }

    @Test
    fun supportedDevicesAreTheFourModels() {
        val home = Page.openHome()
        Page.post(home, "getSupportedDevices")
        val devices = Page.awaitAnswer(home, "getSupportedDevices").getJSONObject("getSupportedDevices").getJSONArray("devices")
        assertEquals(listOf("CareFastLink bloodGlucose", "UA-651BLE bloodPressure", "UT-201BLE bodyTemperature", "UC-352BLE bodyWeight"),
            (0 until devices.length()).map { devices.getJSONObject(it).let { d -> "${d["name"]} ${d["target"]}" } })
        assertTrue((0 until devices.length()).all { devices.getJSONObject(it)["type"] == "Bluetooth LE" })
    }

    @Test
    fun pairingAsksForPermissionsThenBondsAndSetsUpTheFirstMatchingDevice() {
        // Bluetooth is on but not permitted, so the request must first ask for permissions.
        PlayedDevice.host(permitted = false)
        val home = Page.openHome()
        val other = PlayedDevice("Other-BLE", "20:00:00:00:00:01")
        val scale = PlayedDevice.weightScale("20:00:00:00:03:52")
        request(home, "UC-352BLE", "p-pair")
        assertEquals(BleAccessSupport.REQUEST_CODE, shadowOf(home).lastRequestedPermission.requestCode)

        PlayedDevice.permit()
        // The grant is delivered by calling onRequestPermissionsResult directly, every permission
        // in PlayedDevice.PERMISSIONS granted, as the system would after the dialog.
        home.onRequestPermissionsResult(BleAccessSupport.REQUEST_CODE, PlayedDevice.PERMISSIONS,
            IntArray(PlayedDevice.PERMISSIONS.size) { PackageManager.PERMISSION_GRANTED })
        // Another device advertises first and must be passed over, as its name matches no model
        // requested.
        other.advertise()
        bond(home, scale, "UC-352BLE", "p-pair")

        // Once the scale is bonded no scan stays active, the other device got no client, and the
        // scale's name is saved for later reconnects.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.isEmpty())
        assertTrue(other.gatts.isEmpty())
        assertEquals(scale.name, UC352BLEDevice.loadDeviceName(PlayedDevice.app))
        scale.awaitSubscribed(sig(0x2A9D))
        // a reading carries the serial number that the scale reported when it was set up
        scale.send(sig(0x2A9D), bytes(0x00, 0xE0, 0x2E))   // 12000 × 0.005 kg
        Page.announced(home)
        assertEquals(listOf(60.0, "SN-352"), uploaded(HealthRecords.BODY_WEIGHTS, "p-pair", "body_weight", "user_health_device_serial_code"))
    }

    @Test
    fun pairingAnswersZeroForAnUnknownModelOrARefusedBondAndAsksToSwitchBluetoothOn() {
        // With Bluetooth off and not permitted, the known model's request must ask the user to
        // switch Bluetooth on.
        PlayedDevice.host(on = false, permitted = false)
        val home = Page.openHome()
        request(home, "XX-100", "p-no")
        request(home, "UT-201BLE", "p-no")
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).nextStartedActivityForResult.intent.action)

        PlayedDevice.host()
        val thermometer = PlayedDevice.thermometer("20:00:00:00:02:02").apply { refusesBond() }
        request(home, "UT-201BLE", "p-no")
        thermometer.advertise()
        assertEquals(listOf(" XX-100 p-no 0", " UT-201BLE p-no 0"), answers(home))
        assertTrue(thermometer.gatts.isEmpty())
        // A refused bond leaves no client on the device and no bond-state receiver registered.
        assertEquals(0, bondReceivers())

        // The user declines the bond: answered 0, no bond asked for again, no receiver left.
        val declined = PlayedDevice.thermometer("20:00:00:00:02:03")
        request(home, "UT-201BLE", "p-de")
        declined.advertise()
        // BOND_NONE is the state a declined bond ends in.
        declined.bonded(BluetoothDevice.BOND_NONE)
        assertEquals(" UT-201BLE p-de 0", answers(home).last())
        assertEquals(0, bondReceivers())
    }

    /**
     * Counts the app's registered receivers for bond-state changes; 0 means each pairing removed
     * its receiver when it ended.
     */
    private fun bondReceivers() = shadowOf(PlayedDevice.app).registeredReceivers.count { it.intentFilter.hasAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED) }

    @Test
    fun bloodPressureIsStoredUploadedAndAnnounced() {
        PlayedDevice.host()
        val home = Page.openHome()
        val cuff = PlayedDevice.bloodPressureMonitor("20:00:00:00:06:51")
        pair(home, cuff, "UA-651BLE", "p-bp")
        cuff.awaitSubscribed(sig(0x2A35))
        // flags: time stamp, pulse, status; 120/80/93 mmHg, 2024-05-06 07:08:09, pulse 65, irregular pulse
        cuff.send(sig(0x2A35), bytes(0x16, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 65, 0, 0x04, 0))

        // Announced as alias, target, is_send_server 1, and a start and end both equal to the
        // reading's own time stamp.
        assertEquals(listOf("p-bp", "bloodPressure", 1, at, at), Page.announced(home))
        with(DataManagerHealthRecord.getBloodPressureRecord("p-bp", atDate, atDate)!!.single()) {
            assertEquals(listOf(120, 80, 65, 1), listOf(pressureHigh, pressureLow, heartRate, ihb))
        }
        // the serial number was read when the device was set up
        assertEquals(listOf(at, 120L, 80L, 65L, 1L, cuff.name, "SN-651"), uploaded(HealthRecords.BLOOD_PRESSURES, "p-bp",
            "measured_at", "maximum_blood_pressure", "minimum_blood_pressure", "heart_rate", "ihb",
            "user_health_device_id", "user_health_device_serial_code"))
    }

    @Test
    fun bodyTemperatureIsStoredUploadedAndAnnounced() {
        PlayedDevice.host()
        val home = Page.openHome()
        val thermometer = PlayedDevice.thermometer("20:00:00:00:02:01")
        pair(home, thermometer, "UT-201BLE", "p-bt")
        thermometer.awaitSubscribed(sig(0x2A1C))
        // flags: time stamp, type; 365 × 10^-1 °C, 2024-05-06 07:08:09, body
        thermometer.send(sig(0x2A1C), bytes(0x06, 0x6D, 0x01, 0x00, 0xFF, 0xE8, 0x07, 5, 6, 7, 8, 9, 2))

        assertEquals(listOf("p-bt", "bodyTemperature", 1, at, at), Page.announced(home))
        // Checked within 1e-9, since 365 × 10^-1 need not come out exact in a double.
        assertEquals(36.5, DataManagerHealthRecord.getBodyTemperatureRecord("p-bt", atDate, atDate)!!.single().bodyTemperature, 1e-9)
        assertEquals(listOf(at, 36.5, thermometer.name, "SN-201"), uploaded(HealthRecords.BODY_TEMPERATURES, "p-bt",
            "measured_at", "body_temperature", "user_health_device_id", "user_health_device_serial_code"))
    }

    @Test
    fun bloodGlucoseRecordWithItsContextIsStoredUploadedAndAnnounced() {
        PlayedDevice.host()
        val home = Page.openHome()
        // flags: time offset, concentration, context follows; sequence 42, 2024-05-06 07:08:09,
        // offset +5 min, 12 × 10^-4 kg/L (120 mg/dL); context: carbohydrate, meal; breakfast 60 g, fasting
        val meter = PlayedDevice.glucoseMeter("20:00:00:00:00:02",
            bytes(0x13, 42, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 5, 0, 0x0C, 0xC0, 0x11) to bytes(0x03, 42, 0, 1, 60, 0xD0, 3))
        // Category 0 goes in the option; there is no awaitSubscribed or send, as the meter's
        // stored record is fetched once it connects.
        pair(home, meter, "CareFastLink", "p-bg", JSONObject().put("category", 0))

        assertEquals(listOf("p-bg", "bloodGlucose", 1, at, at), Page.announced(home))
        with(DataManagerHealthRecord.getBloodGlucoseRecords("p-bg", atDate, atDate)!!.single()) {
            // 12 × 10^-4 kg/L is 1.2 g/L, which is 120 mg/dL, stored as the Int 120.
            assertEquals(listOf(120, 3, 42, "SN-GM3"), listOf(bloodSugarLevel, mealTimingValue, sequenceNumber, serialCode))
        }
        // The upload's numbers come back as Long, unlike the stored record's Ints, and its device
        // id is the meter's name.
        assertEquals(listOf(at, 120L, 3L, meter.name, "SN-GM3"), uploaded(HealthRecords.BLOOD_GLUCOSE, "p-bg",
            "measured_at", "blood_glucose_level", "timing_type", "user_health_device_id", "user_health_device_serial_code"))
    }

    @Test
    fun pairedDevicesReconnectWhenHomeResumesAndAWeightIsStoredUploadedAndAnnounced() {
        PlayedDevice.host()
        val cuff = PlayedDevice.bloodPressureMonitor("20:00:00:00:16:51")
        val scale = PlayedDevice.weightScale("20:00:00:00:13:52")
        val thermometer = PlayedDevice.thermometer("20:00:00:00:12:01")
        val meter = PlayedDevice.glucoseMeter("20:00:00:00:10:02")
        val devices = listOf(cuff, scale, thermometer, meter)
        // Bonds and saved names are set directly, with no pairing, so the reconnect on Home's
        // resume is all that connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices.map { it.device }.toSet())
        // as their pairing left them
        UA651BLEDevice.saveDeviceName(cuff.name, PlayedDevice.app)
        UC352BLEDevice.saveDeviceName(scale.name, PlayedDevice.app)
        UT201BLEDevice.saveDeviceName(thermometer.name, PlayedDevice.app)
        // NiproDevice.saveDeviceName takes the context first, the other way round from the three
        // above.
        NiproDevice.saveDeviceName(PlayedDevice.app, meter.name)
        DataManager.patientAlias = "p-bw"

        val home = Page.openHome()
        // Checked right after openHome with no waiting: resuming Home must already have opened one
        // client for each of the four.
        assertEquals(listOf(1, 1, 1, 1), devices.map { it.gatts.size })
        scale.connect()
        scale.awaitSubscribed(sig(0x2A9D))
        // Truncated to whole seconds, so a time kept without milliseconds still falls in the range
        // from this to now.
        val before = Date(System.currentTimeMillis() / 1000 * 1000)
        scale.send(sig(0x2A9D), bytes(0x00, 0xE0, 0x2E))   // 12000 × 0.005 kg

        val announcement = Page.announced(home)
        assertEquals(listOf("p-bw", "bodyWeight", 1), announcement.take(3))
        // The reading has no time stamp, so only start equalling end can be checked, not a fixed
        // value.
        assertEquals(announcement[3], announcement[4])
        assertEquals(60.0, DataManagerHealthRecord.getBodyWeightRecord("p-bw", before, Date())!!.single().bodyWeight, 1e-9)
        assertEquals(listOf(announcement[3], 60.0, scale.name), uploaded(HealthRecords.BODY_WEIGHTS, "p-bw",
            "measured_at", "body_weight", "user_health_device_id"))
    }
}
