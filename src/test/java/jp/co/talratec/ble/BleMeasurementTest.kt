package jp.co.talratec.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext
import jp.co.talratec.ble.device.UA651BLEDevice
import jp.co.talratec.ble.device.UA651BLEMeasurement
import jp.co.talratec.ble.device.UC352BLEDevice
import jp.co.talratec.ble.device.UC352BLEMeasurement
import jp.co.talratec.ble.device.UT201BLEDevice
import jp.co.talratec.ble.device.UT201BLEMeasurement
import jp.co.talratec.ble.service.NiproGlucoseMeterService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each device connects through its own library class; the shadow GATT offers the standard service,
 * and a measurement arrives as the device sends it, through the GATT callback the library
 * registered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleMeasurementTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    private fun sig(n: Int) = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n))
    private fun date(y: Int, mo: Int, d: Int, h: Int, mi: Int, s: Int) = GregorianCalendar(y, mo - 1, d, h, mi, s).time
    private fun device(address: String): BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    /**
     * Connects [device] with [connect], lets the shadow GATT offer [serviceUuid] with an indicated
     * [measurementUuid] and [others], waits until the library has enabled the indications, and
     * returns a sender of measurement values.
     */
    private fun connected(device: BluetoothDevice, connect: () -> Unit, serviceUuid: Int, measurementUuid: Int,
                          vararg others: BluetoothGattCharacteristic): (ByteArray) -> Unit {
        connect()
        val gatt = shadowOf(device).bluetoothGatts.last()
        val service = BluetoothGattService(sig(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val measurement = BluetoothGattCharacteristic(sig(measurementUuid), PROPERTY_INDICATE, 0)
        val ccc = BluetoothGattDescriptor(sig(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE)
        measurement.addDescriptor(ccc)
        service.addCharacteristic(measurement)
        others.forEach { service.addCharacteristic(it) }
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(measurement)

        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        val deadline = System.currentTimeMillis() + 5000
        while (!BluetoothGattDescriptor.ENABLE_INDICATION_VALUE.contentEquals(ccc.value)) {
            assertTrue("indications not enabled", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
        return { value ->
            measurement.value = value
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, measurement, value)
        }
    }

    @Test
    fun bloodPressureWithAndWithoutTimeStamp() {
        val got = ArrayList<UA651BLEMeasurement>()
        val device = device("00:00:00:00:06:51")
        val ua651 = UA651BLEDevice.getInstance(device).apply { setMeasurementCallback { got += it } }
        val send = connected(device, { ua651.connect(context) }, 0x1810, 0x2A35)

        // flags: time stamp, pulse, status; 120/80/93 mmHg, 2024-05-06 07:08:09, pulse 65, irregular pulse
        send(bytes(0x16, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 65, 0, 0x04, 0))
        val before = Date()
        // flags: pulse, status
        send(bytes(0x14, 135, 0, 85, 0, 100, 0, 72, 0, 0, 0))

        assertEquals(2, got.size)
        with(got[0]) {
            assertEquals(listOf(120, 80, 93, 65), listOf(high, low, mean, pulse))
            assertEquals(date(2024, 5, 6, 7, 8, 9), time)
            assertTrue(isDeletedIrregularData)
        }
        with(got[1]) {
            assertEquals(listOf(135, 85, 100, 72), listOf(high, low, mean, pulse))
            assertTrue(!time.before(before))
        }
    }

    @Test
    fun weightInKgAndLb() {
        val got = ArrayList<UC352BLEMeasurement>()
        val device = device("00:00:00:00:03:52")
        val uc352 = UC352BLEDevice.getInstance(device).apply { setMeasurementCallback { got += it } }
        // Weight Scale Feature: resolution 0.1 kg / 0.2 lb (3 in bits 3-6)
        val feature = BluetoothGattCharacteristic(sig(0x2A9E), PROPERTY_READ, 0).apply { value = bytes(3 shl 3, 0, 0, 0) }
        val send = connected(device, { uc352.connect(context) }, 0x181D, 0x2A9D, feature)

        send(bytes(0x00, 0xE0, 0x2E))   // 12000 × 0.005 kg
        send(bytes(0x01, 0xAE, 0x33))   // 13230 × 0.01 lb

        assertEquals(60.0, got[0].weight, 1e-9)
        assertEquals(132.3 * 0.45359237, got[1].weight, 1e-9)
    }

    @Test
    fun temperature() {
        val got = ArrayList<UT201BLEMeasurement>()
        val device = device("00:00:00:00:02:01")
        val ut201 = UT201BLEDevice.getInstance(device).apply { setMeasurementCallback { got += it } }
        val dateTime = BluetoothGattCharacteristic(sig(0x2A08), PROPERTY_WRITE, 0)
        val type = BluetoothGattCharacteristic(sig(0x2A1D), PROPERTY_READ, 0).apply { value = bytes(2) }
        val send = connected(device, { ut201.connect(context) }, 0x1809, 0x2A1C, dateTime, type)

        // flags: time stamp, type; 365 × 10^-1 °C, 2024-05-06 07:08:09, body
        send(bytes(0x06, 0x6D, 0x01, 0x00, 0xFF, 0xE8, 0x07, 5, 6, 7, 8, 9, 2))

        with(got.single()) {
            assertEquals(36.5, temperature, 1e-9)
            assertEquals(UT201BLEMeasurement.TemperatureUnitFlag.celsius, temperatureUnitFlag)
            assertEquals(UT201BLEMeasurement.TemperatureType.Body, temperatureType)
            assertEquals(date(2024, 5, 6, 7, 8, 9), time)
        }
        // the clock was set before indications were enabled: year high and low byte first
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertArrayEquals(bytes(year shr 8, year and 0xFF), dateTime.value.copyOf(2))
    }

    @Test
    fun glucoseMeasurementAndContext() {
        val measurements = ArrayList<NiproGlucoseMeasurement>()
        val contexts = ArrayList<NiproGlucoseMeasurementContext>()
        val device = device("00:00:00:00:00:01")
        fun nipro(n: Int) = UUID.fromString(String.format("5d87a4a%d-e42d-11e5-beef-0002a5d5c51b", n))
        val service = BluetoothGattService(nipro(0), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val chrMeasurement = BluetoothGattCharacteristic(nipro(1), PROPERTY_NOTIFY, 0)
        val chrContext = BluetoothGattCharacteristic(nipro(2), PROPERTY_NOTIFY, 0)
        service.addCharacteristic(chrMeasurement)
        service.addCharacteristic(chrContext)
        val gatt = device.connectGatt(context, false, object : BluetoothGattCallback() {})
        shadowOf(gatt).addDiscoverableService(service)
        gatt.discoverServices()

        val glucose = NiproGlucoseMeterService.getInstance(device)
        glucose.initialize(gatt)
        glucose.setStoredRecordsCallback(object : NiproGlucoseMeterService.StoreRecordsCallback {
            override fun onReportNumberOfStoredRecords(nRecords: Int) {}
            override fun onReportMeasurement(value: NiproGlucoseMeasurement) { measurements += value }
            override fun onReportMeasurementContext(context: NiproGlucoseMeasurementContext) { contexts += context }
            override fun onNumberOfStoredRecords(nRecords: Int) {}
        })
        fun send(callback: BluetoothGattCallback, chr: BluetoothGattCharacteristic, value: ByteArray) {
            chr.value = value
            callback.onCharacteristicChanged(gatt, chr, value)
        }

        // flags: time offset, concentration, context follows; sequence 42, 2024-05-06 07:08:09,
        // offset +5 min, 12 × 10^-4 kg/L (120 mg/dL), capillary whole blood / finger
        send(glucose.glucoseMeasurementDescriptorInitializer, chrMeasurement,
                bytes(0x13, 42, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 5, 0, 0x0C, 0xC0, 0x11))
        // flags: carbohydrate, meal; sequence 42, breakfast 60 g, fasting
        send(glucose.glucoseMeasurementContextDescriptorInitializer, chrContext,
                bytes(0x03, 42, 0, 1, 60, 0xD0, 3))

        with(measurements.single()) {
            assertEquals(42, sequenceNumber)
            assertEquals(date(2024, 5, 6, 7, 8, 9), baseTime)
            assertEquals(120f, glucoseConcentration * 100000, 1e-3f)
        }
        with(contexts.single()) {
            assertEquals(42, sequenceNumber)
            assertEquals(NiproGlucoseMeasurementContext.Meal.FASTING, meal)
            assertEquals(3, meal.value)
        }
    }
}
