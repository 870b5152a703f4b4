package jp.co.talratec.ble

import android.app.Application
import java.util.Calendar
import java.util.Date
import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UA651BLEMeasurement
import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UC352BLEMeasurement
import jp.co.talratec.ble.device.UT201BLEDevice
import jp.talnetix.mdp.ble.PlayedDevice
import jp.talnetix.mdp.ble.bytes
import jp.talnetix.mdp.ble.sig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The library's device classes on their own, for what the app's device tests (ble/BleDeviceTest)
 * do not meet: a measurement without a time stamp, a weight in pounds and the thermometer's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleMeasurementTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun bloodPressureWithoutTimeStampIsTakenNow() {
        val got = ArrayList<UA651BLEMeasurement>()
        val cuff = PlayedDevice.bloodPressureMonitor("00:00:00:00:06:51")
        UA651BLEDevice.getInstance(cuff.device).apply { setMeasurementCallback { got += it } }.connect(context)
        cuff.connect()
        cuff.awaitSubscribed(sig(0x2A35))
        val before = Date()

        // flags: pulse, status; 135/85/100 mmHg, pulse 72
        cuff.send(sig(0x2A35), bytes(0x14, 135, 0, 85, 0, 100, 0, 72, 0, 0, 0))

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
        val dateTime = thermometer.gatts.last().getService(sig(0x1809)).getCharacteristic(sig(0x2A08))
        assertArrayEquals(bytes(year shr 8, year and 0xFF), dateTime.value.copyOf(2))
    }
}
