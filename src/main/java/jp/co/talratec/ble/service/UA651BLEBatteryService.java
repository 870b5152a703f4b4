/*
 * Reads the standard battery level from a UA651BLE device and reports it through a connection
 * callback. The constructor registers two commands on the device: one that saves the gatt and
 * battery characteristic when services are discovered, and one that reads that characteristic. The
 * read command needs both values from discovery; without them it logs and ends at once, and
 * otherwise it ends when the read callback for the battery characteristic arrives.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UA651BLECharacteristic;
import jp.co.talratec.ble.device.BleDevice;
import jp.co.talratec.ble.device.UA651BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

public class UA651BLEBatteryService {
    private static final UUID UUID_BATTERY_SERVICE =   UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BATTERY_LEVEL_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrBatteryLevel;
    private BleDevice.BleDeviceConnectionCallback callback;

    /**
     * Its work happens in onServicesDiscovered, not in execute, which does nothing; it is what
     * sets the gatt and characteristic the read command relies on.
     */
    private BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();

            bluetoothGatt = gatt;

            BluetoothGattService service = gatt.getService(UUID_BATTERY_SERVICE);
            // With no battery service, chrBatteryLevel stays unset and the read command later
            // skips the read.
            if (service == null) {
                LogUtil.logError("no battery level service");
            } else {
                chrBatteryLevel = service.getCharacteristic(UUID_BATTERY_LEVEL_CHAR);
            }
        }

        @Override
        protected void execute() {
            // none.
        }
    };

    private BleCommand commandBatteryLevel = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            // The log shows which value is missing: for example "[true,false]" means the gatt is
            // known but no battery characteristic was found.
            if (bluetoothGatt == null || chrBatteryLevel == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + "," + (chrBatteryLevel != null) + "]");
                BleCommand.release();
                return;
            }

            // Only a failed start releases here; a started read is released in
            // onCharacteristicRead.
            if (!bluetoothGatt.readCharacteristic(chrBatteryLevel)) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            // The UUID check keeps reads of other characteristics from ending this command or
            // being parsed as a battery level.
            if (chrBatteryLevel != null && characteristic.getUuid().equals(chrBatteryLevel.getUuid())) {
                int level = UA651BLECharacteristic.parseBatteryLevel(characteristic);
                if (callback != null) {
                    callback.onNotifyBatteryLevel(level);
                }
                BleCommand.release();
            }
        }
    };

    /**
     * Discovery is added first, then the battery read is added and posted, so the read can use
     * what discovery saved.
     */
    public UA651BLEBatteryService(UA651BLEDevice ua651BLEDevice) {
        LogUtil.logDebug();
        ua651BLEDevice.addCommand(commandServiceDiscover);
        ua651BLEDevice.addAndPostCommand(commandBatteryLevel);
    }

    public void setCallback(BleDevice.BleDeviceConnectionCallback callback) {
        this.callback = callback;
    }
}
