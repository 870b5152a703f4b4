/*
 * Drives the library's device classes directly against PlayedDevice peripherals under Robolectric,
 * with no app screens in between. Most tests follow one order: getInstance on the played
 * BluetoothDevice, then connect or connectWithInitialize, then the peripheral's connect and
 * awaitSubscribed on the measurement characteristic. Only then do they send raw bytes and check
 * what the callback got or what the client wrote back. Sending only after awaitSubscribed keeps a
 * reading from arriving before the device class has subscribed. The last tests leave the readings
 * and drive BleDevice.waitForConnection and the BleProvider messenger link instead.
 */
package jp.co.talratec.ble

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext
import jp.co.talratec.ble.characteristic.NiproRemoteDeviceInformation
import jp.co.talratec.ble.device.BleDevice
import jp.co.talratec.ble.device.NiproDevice
import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UA651BLEMeasurement
import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UC352BLEMeasurement
import jp.co.talratec.ble.device.UT201BLEDevice
import jp.co.talratec.ble.device.UT201BLEMeasurement
import jp.co.talratec.ble.service.NiproGlucoseMeterService
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.ble.PlayedDevice
import jp.talnetix.mdp.ble.bytes
import jp.talnetix.mdp.ble.chr
import jp.talnetix.mdp.ble.service
import jp.talnetix.mdp.ble.sig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The library's device classes on their own, for what the app's device tests (ble/BleDeviceTest)
 * do not meet: a measurement without a time stamp, a weight in pounds, the thermometer's clock and
 * error value, reconnecting, the connection wait, a failed or refused control request and the
 * service link's scan reply.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleMeasurementTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the application of the test now running
     * rather than one captured when the class was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun bloodPressureWithoutTimeStampIsTakenNow() {
        val got = ArrayList<UA651BLEMeasurement>()
        val cuff = PlayedDevice.bloodPressureMonitor("00:00:00:00:06:51")
        UA651BLEDevice.getInstance(cuff.device).apply { setMeasurementCallback { got += it } }.connect(context)
        cuff.connect()
        cuff.awaitSubscribed(sig(0x2A35))
        // Taken after the subscription and just before the reading, so a time stamp set when the
        // reading arrives is equal to or later than this; a time taken at connect would come
        // earlier and fail the check below.
        val before = Date()

        // flags: pulse, status; 135/85/100 mmHg, pulse 72
        cuff.send(sig(0x2A35), bytes(0x14, 135, 0, 85, 0, 100, 0, 72, 0, 0, 0))

        // single() fails on no reading or on two, so the callback must have run exactly once by
        // the time send returned; the 16-bit values are low byte first, 135 then 0 giving 135.
        with(got.single()) {
            assertEquals(listOf(135, 85, 100, 72), listOf(high, low, mean, pulse))
            assertTrue(!time.before(before))
        }
    }

    @Test
    fun weightInLbIsConvertedToKg() {
        val got = ArrayList<UC352BLEMeasurement>()
        val scale = PlayedDevice.weightScale("00:00:00:00:03:52")
        UC352BLEDevice.getInstance(scale.device).apply { setMeasurementCallback { got += it } }.connect(context)
        scale.connect()
        scale.awaitSubscribed(sig(0x2A9D))

        scale.send(sig(0x2A9D), bytes(0x01, 0xAE, 0x33))   // 13230 × 0.01 lb

        // The two bytes after the flags read low byte first: 0xAE + 0x33 × 256 = 13230, which is
        // 132.3 lb, about 60.01 kg; a tolerance of 1e-9 leaves room only for rounding, so the
        // library must convert with this exact factor.
        assertEquals(132.3 * 0.45359237, got.single().weight, 1e-9)
    }

    @Test
    fun thermometerClockIsSetBeforeIndications() {
        val thermometer = PlayedDevice.thermometer("00:00:00:00:02:01")
        UT201BLEDevice.getInstance(thermometer.device).connect(context)
        thermometer.connect()
        thermometer.awaitSubscribed(sig(0x2A1C))

        // year high and low byte first
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // gatts.last() is the client the device class opened; the test reads back from it the Date
        // Time value set on the thermometer's service.
        val dateTime = thermometer.gatts.last().getService(sig(0x1809)).getCharacteristic(sig(0x2A08))
        // copyOf(2) compares only the year; the month, day and time bytes are not checked.
        assertArrayEquals(bytes(year shr 8, year and 0xFF), dateTime.value.copyOf(2))
    }

    @Test
    fun connectingAgainClosesTheEarlierClient() {
        val cuff = PlayedDevice.bloodPressureMonitor("00:00:00:00:16:51")
        val thermometer = PlayedDevice.thermometer("00:00:00:00:12:01")
        val scale = PlayedDevice.weightScale("00:00:00:00:13:52")
        val meter = PlayedDevice.glucoseMeter("00:00:00:00:10:02")
        // Each device is connected three times, alternating the initializing and plain connects,
        // so each kind is seen closing the client left by the other.
        UA651BLEDevice.getInstance(cuff.device).run { connectWithInitialize(context); connect(context); connectWithInitialize(context) }
        UT201BLEDevice.getInstance(thermometer.device).run { connectWithInitialize(context); connect(context); connectWithInitialize(context) }
        UC352BLEDevice.getInstance(scale.device).run { connectWithInitialize(context); connect(context); connectWithInitialize(context) }
        val category = NiproRemoteDeviceInformation.Category.PatientDevice
        NiproDevice.getInstance(meter.device).run {
            connectAndInitialize(context, category, null, null); connect(context, null, null); connectAndInitialize(context, category, null, null)
        }

        for (played in listOf(cuff, thermometer, scale, meter)) {
            // Three clients per device, in connect order: each later connect closes the one before
            // and only the last stays open; played.name as the message tells which device broke
            // the rule.
            assertEquals(played.name, listOf(true, true, false), played.gatts.map { shadowOf(it).isClosed })
        }
    }

    @Test
    fun measurementCallbackSetAfterAnInitializingConnectIsUsed() {
        val got = ArrayList<Any>()
        val cuff = PlayedDevice.bloodPressureMonitor("00:00:00:00:26:51")
        // No callback is set when connecting; each callback below is set only after the
        // subscription, so a reading reaches it only if the device class looks the callback up
        // when the reading comes in.
        val monitor = UA651BLEDevice.getInstance(cuff.device).apply { connectWithInitialize(context) }
        cuff.connect()
        cuff.awaitSubscribed(sig(0x2A35))
        monitor.setMeasurementCallback { got += it.high }
        cuff.send(sig(0x2A35), bytes(0x14, 135, 0, 85, 0, 100, 0, 72, 0, 0, 0))

        val thermometer = PlayedDevice.thermometer("00:00:00:00:22:01")
        val ut201 = UT201BLEDevice.getInstance(thermometer.device).apply { connectWithInitialize(context) }
        thermometer.connect()
        thermometer.awaitSubscribed(sig(0x2A1C))
        ut201.setMeasurementCallback { got += it.temperature }
        // 0x6D + 0x01 × 256 = 365, and the exponent byte 0xFF is −1 as a signed byte, giving 36.5.
        thermometer.send(sig(0x2A1C), bytes(0x00, 0x6D, 0x01, 0x00, 0xFF, 2))   // 365 × 10^-1 °C

        val scale = PlayedDevice.weightScale("00:00:00:00:23:52")
        val uc352 = UC352BLEDevice.getInstance(scale.device).apply { connectWithInitialize(context) }
        scale.connect()
        scale.awaitSubscribed(sig(0x2A9D))
        uc352.setMeasurementCallback { got += it.weight }
        scale.send(sig(0x2A9D), bytes(0x00, 0xE0, 0x2E))   // 12000 × 0.005 kg

        // got holds an Int for the pressure and Doubles for temperature and weight (0xE0 + 0x2E ×
        // 256 = 12000, × 0.005 = 60.0); list equality compares them exactly, with no tolerance.
        assertEquals(listOf(135, 36.5, 60.0), got)
    }

    @Test
    fun thermometerErrorValueIsFlagged() {
        val got = ArrayList<UT201BLEMeasurement>()
        val thermometer = PlayedDevice.thermometer("00:00:00:00:32:01")
        UT201BLEDevice.getInstance(thermometer.device).apply { setMeasurementCallback { got += it } }.connect(context)
        thermometer.connect()
        thermometer.awaitSubscribed(sig(0x2A1C))

        thermometer.send(sig(0x2A1C), bytes(0x00, 0xFF, 0xFF, 0xFF, 0x00, 2))   // mantissa FFFF, reserve FF, exponent 0

        // The error reading must still reach the callback once, marked by isMeasurementError,
        // rather than be dropped.
        assertTrue(got.single().isMeasurementError)
    }

    @Test
    fun aDeviceWithoutANameIsNoCuffOrThermometer() {
        // A null name must be turned down; the assert also fails if the call throws.
        assertFalse(UA651BLEDevice.isCompatibleWith(null))
        assertFalse(UT201BLEDevice.isCompatibleWith(null))
    }

    @Test
    fun waitForConnectionSkipsUnnamedDevicesAndTriesAgainAfterARoundThatStartedNothing() {
        PlayedDevice.permit()
        val cuff = PlayedDevice.bloodPressureMonitor("00:00:00:00:36:51")
        val unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:99")
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        UA651BLEDevice.saveDeviceName(cuff.name, context)
        // First round: only the unnamed device is bonded, so nothing matches the saved cuff name
        // and no connection is started.
        adapter.setBondedDevices(setOf(unnamed))
        BleDevice.waitForConnection(context, 0, null, null, null, null, null)

        // Second round: the cuff is now bonded beside the unnamed device, and the call must still
        // connect it.
        adapter.setBondedDevices(setOf(unnamed, cuff.device))
        BleDevice.waitForConnection(context, 0, null, null, null, null, null)

        // Exactly one client: the unnamed device was skipped without failing either round, and the
        // first round opened none for the cuff.
        assertEquals(1, cuff.gatts.size)
        cuff.connect()   // which ends the wait
    }

    @Test
    fun cuffKeepsItsReadingsWhenTheBufferRequestFails() {
        val custom = chr(UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4"), PROPERTY_WRITE)
        // A cuff built by hand with the blood pressure service and a service holding one
        // write-only characteristic; failsWrite names that characteristic's uuid.
        val cuff = PlayedDevice("UA-651BLE_46", "00:00:00:00:46:51", service(sig(0x1810), chr(sig(0x2A35), PROPERTY_INDICATE)),
            service(UUID.fromString("233bf000-5a34-1b6d-975c-000d5690abe4"), custom)).apply { failsWrite = custom.uuid }
        val monitor = UA651BLEDevice.getInstance(cuff.device).apply { connect(context) }
        cuff.connect()
        cuff.awaitSubscribed(sig(0x2A35))
        val done = CountDownLatch(1)
        // A command of the test's own on the monitor's queue; once it executes, the device's own
        // requests are taken as sent, and the command calls BleCommand.release() itself as it
        // ends.
        monitor.addAndPostCommand(object : BleCommand() {
            override fun execute() { done.countDown(); BleCommand.release() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))

        // the buffer request (02 00 E1) was the last value written; no memory clear (02 00 12)
        assertArrayEquals(bytes(2, 0, 0xE1), custom.value)
    }

    @Test
    fun glucoseRecordsAreFetchedWhenTheCountRequestIsAnsweredWithAResponseCode() {
        val got = ArrayList<Int>()
        // the response code to the count request (4): operator not supported (4)
        val meter = PlayedDevice.glucoseMeter("00:00:00:00:30:02",
            bytes(0x13, 42, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 5, 0, 0x0C, 0xC0, 0x11) to bytes(0x03, 42, 0, 1, 60, 0xD0, 3), count = bytes(6, 0, 4, 4))
        // Only the records callback is given; it collects each measurement's sequence number, and
        // the context and count callbacks do nothing.
        NiproDevice.getInstance(meter.device).connect(context, null, object : NiproGlucoseMeterService.StoreRecordsCallback {
            override fun onReportMeasurement(value: NiproGlucoseMeasurement) { got += value.sequenceNumber }
            override fun onReportMeasurementContext(context: NiproGlucoseMeasurementContext) {}
            override fun onReportNumberOfStoredRecords(nRecords: Int) {}
            override fun onNumberOfStoredRecords(nRecords: Int) {}
        })
        meter.connect()

        // Page.await polls for up to 10 s, running the main looper between checks; the single 42
        // shows the record was fetched even though the count request got a response code instead
        // of a count.
        Page.await("no record fetched") { got.isNotEmpty() }
        assertEquals(listOf(42), got)
    }

    @Test
    fun scanReplyFromTheServiceIsNoConnection() {
        var replyTo: Messenger? = null
        // This messenger plays the service: its handler on the main looper keeps the replyTo of
        // whatever message reaches it, which tells the test where to answer.
        val service = Messenger(Handler(Looper.getMainLooper()) { replyTo = it.replyTo; true })
        val provider = BleProvider().apply { onServiceConnected(null, service.binder) }
        val scanned = ArrayList<String>()
        var connects = 0
        BleProvider.setScanResultCallback { name, _ -> scanned += name }
        BleProvider.setDeviceCallback(object : BleDevice.BleDeviceConnectionCallback {
            override fun onConnect() { connects++ }
            override fun onDisconnect() {}
            override fun onNotifyBatteryLevel(batteryLevel: Int) {}
        })
        provider.requestScanDeviceNames()
        // Idling delivers the scan request to the handler above and fills replyTo; without it
        // replyTo!! below would throw.
        shadowOf(Looper.getMainLooper()).idle()

        // The reply, with what 0 and the device name as obj, goes back to the provider; the second
        // idle delivers it.
        replyTo!!.send(Message.obtain(null, 0, "UA-651BLE_01"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("UA-651BLE_01"), scanned)
        // The name reaches the scan callback while onConnect stays uncalled: the reply counts as a
        // scan result, not as a connection.
        assertEquals(0, connects)
    }

    @Test
    fun serviceLinkIsBound() {
        val provider = BleProvider()
        provider.connectService(Robolectric.buildActivity(Activity::class.java).setup().get())

        // The provider itself is the ServiceConnection, found among those bound on the
        // application's shadow.
        assertTrue(provider in shadowOf(context).boundServiceConnections)
    }
}
