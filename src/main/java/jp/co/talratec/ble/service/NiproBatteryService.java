/*
 * Keeps one object per Bluetooth device address that enables battery level notifications and reads
 * the battery level characteristic, handing each value to a registered connection callback.
 * initialize must run first with the connected BluetoothGatt, because both BleCommand fields use
 * the gatt and characteristic it stores; callers then take the commands from the two getters.
 * Results arrive through the BleCommand callback methods, which filter by characteristic UUID and
 * call release() once the matching response has come in or the request could not be started.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.device.BleDevice;
import jp.co.talratec.ble.log.LogUtil;

public class NiproBatteryService {
    private static final String TAG = NiproBatteryService.class.getName();

    // Service UUIDs / Characteristics
    private static final String BATTERY_SERVICE_UUID = "74d4c620-e431-11e5-b5f8-0002a5d5c51b";
    private static final String BATTERY_LEVEL_UUID = "74d4c621-e431-11e5-b5f8-0002a5d5c51b";
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Keyed by device address, and entries are never removed in this class. A reconnect to the
     * same address gets the same object and has to call initialize again with the new gatt.
     */
    private final static HashMap<String, NiproBatteryService> instances = new HashMap<>();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrBatteryLevel;
    private BleDevice.BleDeviceConnectionCallback batteryLevelCallback;

    // Command
    private BleCommand BatteryLevelDescriptorInitializer = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // Local notification delivery is switched on before the descriptor write, so the app
            // accepts values once the peripheral starts sending them.
            boolean result = bluetoothGatt.setCharacteristicNotification(chrBatteryLevel, true);
            // When a request here cannot be started, no descriptor-write callback will come, so
            // release() is called at once instead of in onDescriptorWrite.
            if (!result) {
                LogUtil.logDebug("setCharacteristicNotification failed");
                release();
                return;
            }

            BluetoothGattDescriptor descriptor = chrBatteryLevel.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean judge = bluetoothGatt.writeDescriptor(descriptor);
                if (judge) {
                    LogUtil.logDebug("writeDescriptor success");
                } else {
                    LogUtil.logDebug("failed to writeDescriptor");
                    release();
                }
            } else {
                LogUtil.logDebug("descriptor is null");
                release();
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            String targetUUID = descriptor.getCharacteristic().getUuid().toString();
            // The command is released on any status, success or failure, once the descriptor write
            // on the battery level characteristic reports back.
            if (targetUUID.equals(BATTERY_LEVEL_UUID)) {
                release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            String targetUUID = characteristic.getUuid().toString();
            if (targetUUID.equals(BATTERY_LEVEL_UUID)) {
                if (NiproBatteryService.this.batteryLevelCallback != null) {
                    // FORMAT_UINT8 at offset 0 reads the first byte as 0 to 255, so a first byte
                    // of 0x64 reports 100; notifications and reads both end up in
                    // onNotifyBatteryLevel.
                    NiproBatteryService.this.batteryLevelCallback.onNotifyBatteryLevel(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                }
            }
        }
    };

    private BleCommand BatteryLevelReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(NiproBatteryService.this.chrBatteryLevel);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logDebug("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            String targetUUID = characteristic.getUuid().toString();
            // Responses for other characteristics are ignored and do not release this command.
            if (targetUUID.equals(BATTERY_LEVEL_UUID)) {
                if (NiproBatteryService.this.batteryLevelCallback != null) {
                    NiproBatteryService.this.batteryLevelCallback.onNotifyBatteryLevel(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                }
                release();
            }
        }
    };

    private NiproBatteryService() {
    }

    public static NiproBatteryService getInstance(BluetoothDevice device) {
        LogUtil.logDebug();
        synchronized (instances) {
            // The lock makes the lookup and insert one step, so two threads asking for the same
            // address get the same object.
            if (instances.containsKey(device.getAddress())) {
                return instances.get(device.getAddress());
            } else {
                NiproBatteryService service = new NiproBatteryService();
                instances.put(device.getAddress(), service);
                return service;
            }
        }
    }

    public void initialize(BluetoothGatt gatt) {
        LogUtil.logDebug();

        this.bluetoothGatt = gatt;

        BluetoothGattService service = gatt.getService(UUID.fromString(BATTERY_SERVICE_UUID));

        if (service != null) {
            // If the service is absent, chrBatteryLevel keeps its earlier value (null on a new
            // instance) and only an error is logged; the commands then pass that value to the
            // gatt.
            chrBatteryLevel = service.getCharacteristic(UUID.fromString(BATTERY_LEVEL_UUID));
        } else {
            LogUtil.logError("no battery level service");
        }

    }

    public void setBatteryLevelCallback(BleDevice.BleDeviceConnectionCallback callback) {
        this.batteryLevelCallback = callback;
    }

    public BleCommand getBatteryLevelDescriptorInitializer() {
        return this.BatteryLevelDescriptorInitializer;
    }

    public BleCommand getBatteryLevelReader() {
        return this.BatteryLevelReader;
    }
}
