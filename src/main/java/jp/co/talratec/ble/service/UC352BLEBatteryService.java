/*
 * Reads the battery level of a UC352BLE device with two BleCommand objects registered by the
 * constructor. The discovery command stores the BluetoothGatt and looks up the battery level
 * characteristic. The read command then starts one readCharacteristic and, when the matching
 * result arrives, parses it to an int, reports it through an optional BleDeviceConnectionCallback
 * and releases itself.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UC352BLECharacteristic;
import jp.co.talratec.ble.device.BleDevice;
import jp.co.talratec.ble.device.UC352BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

public class UC352BLEBatteryService {
    private static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * UUID.fromString parses upper- and lower-case hex alike, so the mixed case here still
     * compares equal to the device's UUID.
     */
    private static final UUID UUID_BATTERY_LEVEL_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt bluetoothGatt;

    private BluetoothGattCharacteristic chrBatteryLevel;

    private BleDevice.BleDeviceConnectionCallback callback;

    private BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        protected void execute() {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            BluetoothGattService service = gatt.getService(UUID_BATTERY_SERVICE);
            // If the service is missing, chrBatteryLevel stays null, so the read command logs a
            // skip and releases.
            if (service == null) {
                LogUtil.logError("no battery level service");
                return;
            }
            chrBatteryLevel = service.getCharacteristic(UUID_BATTERY_LEVEL_CHAR);
        }


    };

    private BleCommand commandBatteryLevel = new BleCommand() {

        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrBatteryLevel != null)) {
                // A false return means no result will come, so the release() below ends the
                // command.
                if (!bluetoothGatt.readCharacteristic(chrBatteryLevel)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    LogUtil.logDebug();
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrBatteryLevel != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Only the battery level result completes the command; a result for another
            // characteristic leaves it pending.
            if ((chrBatteryLevel != null) && characteristic.getUuid().equals(chrBatteryLevel.getUuid())) {
                int batteryLevel = UC352BLECharacteristic.parseBatteryLevel(characteristic);

                // A null callback drops the level, but the command is still released.
                if (callback != null) {
                    callback.onNotifyBatteryLevel(batteryLevel);
                }
                release();
            }
        }
    };

    public UC352BLEBatteryService(final UC352BLEDevice device) {
        LogUtil.logDebug();
        device.addCommand(commandServiceDiscover);
        device.addAndPostCommand(commandBatteryLevel);
    }

    public void setCallback(BleDevice.BleDeviceConnectionCallback callback) {
        this.callback = callback;
    }
}
