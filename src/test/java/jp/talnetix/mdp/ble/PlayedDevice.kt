package jp.talnetix.mdp.ble

import android.Manifest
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
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import java.util.UUID
import jp.talnetix.mdp.Page
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun sig(n: Int): UUID = UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n))
fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

/** A characteristic; one that notifies or indicates has its client configuration descriptor. */
fun chr(uuid: UUID, properties: Int, value: ByteArray? = null) = BluetoothGattCharacteristic(uuid, properties, 0).apply {
    value?.let { setValue(it) }
    if (properties and (PROPERTY_NOTIFY or PROPERTY_INDICATE) != 0) {
        addDescriptor(BluetoothGattDescriptor(sig(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
}

fun service(uuid: UUID, vararg characteristics: BluetoothGattCharacteristic) =
    BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { characteristics.forEach { addCharacteristic(it) } }

/**
 * A BLE health device played by the run, with Robolectric's Bluetooth shadows as the host: it
 * advertises its name to the scan the app runs, accepts or refuses the bond, offers its services to
 * each GATT connection the app opens, answers reads from its values and writes through [answer]
 * (the values it then notifies or indicates), and sends values.
 */
class PlayedDevice(val name: String, address: String, vararg services: BluetoothGattService,
                   private val answer: (BluetoothGattCharacteristic) -> List<Pair<UUID, ByteArray>> = { emptyList() }) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val characteristics = services.flatMap { it.characteristics }
    val gatts: List<BluetoothGatt> get() = shadowOf(device).bluetoothGatts
    /** A characteristic whose writes the device answers with a failure status. */
    var failsWrite: UUID? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setCreatedBond(true)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadow = shadowOf(gatt)
            services.forEach { shadow.addDiscoverableService(it) }
            characteristics.forEach { shadow.allowCharacteristicNotification(it) }
            val app = shadow.gattCallback
            shadow.gattCallback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
                override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
                override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) = app.onCharacteristicChanged(g, c)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    app.onCharacteristicWrite(g, c, if (c.uuid == failsWrite) BluetoothGatt.GATT_FAILURE else status)
                    answer(c).forEach { (uuid, value) -> send(uuid, value) }
                }
            }
        }
    }

    fun refusesBond() = shadowOf(device).setCreatedBond(false)

    /** One advertisement, seen by the scan the app started (through the Nordic scanner's callback). */
    fun advertise() {
        val record = ScanRecord.parseFromBytes(bytes(name.length + 1, 0x09) + name.toByteArray())
        val result = ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos())
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The system's broadcast that the bond is made (or, with BOND_NONE, declined). */
    fun bonded(state: Int = BluetoothDevice.BOND_BONDED) {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Comes in range of the last connection the app opened. */
    fun connect() = shadowOf(gatts.last()).notifyConnection(device.address)

    /** Waits until the app has switched on the notifications or indications of [uuid]. */
    fun awaitSubscribed(uuid: UUID) {
        val ccc = characteristics.first { it.uuid == uuid }.getDescriptor(sig(0x2902))
        Page.await("$uuid not subscribed") { ccc.value?.getOrNull(0)?.toInt() in listOf(1, 2) }
    }

    /** Notifies or indicates a value on the last connection. */
    fun send(uuid: UUID, value: ByteArray) {
        val gatt = gatts.last()
        val c = characteristics.first { it.uuid == uuid }
        c.setValue(value)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, c, value)
    }

    companion object {
        val app get() = RuntimeEnvironment.getApplication()

        /** Bluetooth LE on the host, switched on or off, with the permissions the app checks or none. */
        fun host(on: Boolean = true, permitted: Boolean = true) {
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
            if (permitted) permit()
        }

        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)

        fun permit() = shadowOf(app).grantPermissions(*PERMISSIONS)

        fun dis(serial: String) = service(sig(0x180A), chr(sig(0x2A25), PROPERTY_READ, serial.toByteArray()))

        fun bloodPressureMonitor(address: String) = PlayedDevice("UA-651BLE_$address", address,
            service(sig(0x1810), chr(sig(0x2A35), PROPERTY_INDICATE)), dis("SN-651"))

        /** Weight Scale Feature: resolution 0.1 kg (3 in bits 3-6). */
        fun weightScale(address: String, name: String = "UC-352BLE_$address") = PlayedDevice(name, address,
            service(sig(0x181D), chr(sig(0x2A9D), PROPERTY_INDICATE), chr(sig(0x2A9E), PROPERTY_READ, bytes(3 shl 3, 0, 0, 0))), dis("SN-352"))

        fun thermometer(address: String) = PlayedDevice("UT-201BLE_$address", address,
            service(sig(0x1809), chr(sig(0x2A1C), PROPERTY_INDICATE), chr(sig(0x2A08), PROPERTY_WRITE)), dis("SN-201"))

        fun nipro(n: Int): UUID = UUID.fromString("5d87a4a$n-e42d-11e5-beef-0002a5d5c51b")

        /**
         * The glucose meter with its stored records (measurement and context values): it answers
         * the record access control point's count request (4) with [count] and report request (1).
         */
        fun glucoseMeter(address: String, vararg records: Pair<ByteArray, ByteArray>, count: ByteArray = bytes(5, 0, records.size, 0)) = PlayedDevice("NIPRO_$address", address,
            service(UUID.fromString("74d4c620-e431-11e5-b5f8-0002a5d5c51b"),
                chr(UUID.fromString("74d4c621-e431-11e5-b5f8-0002a5d5c51b"), PROPERTY_READ or PROPERTY_NOTIFY, bytes(80))),
            service(UUID.fromString("8e5996e0-e42f-11e5-af97-0002a5d5c51b"), *Array(6) {
                chr(UUID.fromString("8e5996e${it + 1}-e42f-11e5-af97-0002a5d5c51b"), PROPERTY_READ, "SN-GM${it + 1}".toByteArray())
            }),
            service(UUID.fromString("7a1a0001-8d7f-1727-a23f-dedb5bf5df46"),
                chr(UUID.fromString("7a1a0003-8d7f-1727-a23f-dedb5bf5df46"), PROPERTY_WRITE)),
            service(UUID.fromString("87f60001-a469-1ef4-637f-78b96a6f358b"),
                chr(UUID.fromString("87f60002-a469-1ef4-637f-78b96a6f358b"), PROPERTY_WRITE)),
            service(nipro(0), chr(nipro(1), PROPERTY_NOTIFY), chr(nipro(2), PROPERTY_NOTIFY),
                chr(nipro(3), PROPERTY_WRITE or PROPERTY_INDICATE), chr(nipro(4), PROPERTY_READ, bytes(0, 0)))
        ) { c ->
            when {
                c.uuid != nipro(3) -> emptyList()
                c.value[0].toInt() == 4 -> listOf(nipro(3) to count)
                c.value[0].toInt() == 1 -> records.flatMap { listOf(nipro(1) to it.first, nipro(2) to it.second) }
                else -> emptyList()
            }
        }
    }
}
