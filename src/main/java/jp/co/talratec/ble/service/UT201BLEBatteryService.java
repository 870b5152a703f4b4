/*
 * Reads a device's battery level over the Battery service and reports it through an optional
 * connection callback. A discovery command stores the gatt and the battery level characteristic. A
 * posted command then issues the read, and its read callback parses the value, reports it and
 * releases the command. When the service or characteristic is missing, the read is skipped and the
 * command is released without reporting.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UT201BLECharacteristic;
import jp.co.talratec.ble.device.BleDevice;
import jp.co.talratec.ble.device.UT201BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

public class UT201BLEBatteryService {

    //Battery
    private static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BATTERY_LEVEL_CHAR = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * Both fields are filled by the discovery callback and stay null if discovery has not run or
     * the service is absent.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrBatteryLevel;

    //コールバック
    private BleDevice.BleDeviceConnectionCallback callback;

    private BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            BluetoothGattService service = gatt.getService(UUID_BATTERY_SERVICE);
            if (service == null) {
                LogUtil.logError("no battery level service");
            } else {
                chrBatteryLevel = service.getCharacteristic(UUID_BATTERY_LEVEL_CHAR);
            }
        }
        @Override
        protected void execute() {
        }
    };


    private BleCommand commandBatteryLevel = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrBatteryLevel != null)) {
                if (bluetoothGatt.readCharacteristic(chrBatteryLevel)) {
                    LogUtil.logDebug();
                    return;
                }
                LogUtil.logError("failed to readCharacteristic.");
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrBatteryLevel != null) + "]");
            }
            // Reached only when no read was started; on success the release comes from
            // onCharacteristicRead.
            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            // Reads of other characteristics are ignored, and status is not checked before
            // parsing.
            if ((chrBatteryLevel != null) && characteristic.getUuid().equals(chrBatteryLevel.getUuid())) {
                int batteryLevel = UT201BLECharacteristic.parseBatteryLevel(characteristic);

                // With no callback set the level is dropped, but the command is still released.
                if (callback != null) {
                    callback.onNotifyBatteryLevel(batteryLevel);
                }
                BleCommand.release();
            }
        }
    };


    public UT201BLEBatteryService(UT201BLEDevice device) {
        LogUtil.logDebug();

        device.addCommand(commandServiceDiscover);
        device.addAndPostCommand(commandBatteryLevel);
    }

    /**
     * Can be set after construction, since it is only read when the battery read completes.
     */
    public void setCallback(BleDevice.BleDeviceConnectionCallback callback) {
        this.callback = callback;
    }
}
