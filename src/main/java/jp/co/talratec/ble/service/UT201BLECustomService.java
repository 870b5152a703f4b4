/*
 * Sends a buffer request to a custom 128-bit GATT characteristic. Discovery stores the gatt and
 * the custom characteristic, then releases its command. The posted command fills the
 * characteristic with UT201BLECharacteristic.setCommandRequestBuffer and writes it. It is released
 * when the write callback for that characteristic arrives, or at once when the value cannot be set
 * or written.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UT201BLECharacteristic;
import jp.co.talratec.ble.device.UT201BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

public class UT201BLECustomService {

    //Custom
    private static final UUID UUID_CUSTOM_SERVICE = UUID.fromString("233bf000-5a34-1b6d-975c-000d5690abe4");
    private static final UUID UUID_CUSTOM_CHAR = UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4");

    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrCustom;

    private BleCommand commandServiceDiscoverd = new BleCommand() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;

            BluetoothGattService bluetoothGattService = gatt.getService(UUID_CUSTOM_SERVICE);
            if (bluetoothGattService == null) {
                LogUtil.logError("no custom service");
            } else {
                chrCustom = bluetoothGattService.getCharacteristic(UUID_CUSTOM_CHAR);
            }
            // Unlike the weight scale and battery discovery commands, this one releases itself,
            // whether or not the custom service was found.
            BleCommand.release();
        }

        @Override
        protected void execute() {
        }
    };

    private BleCommand commandMeasurementBuffer = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // When discovery found no characteristic, the write is skipped and release happens at
            // the end of execute.
            if ((bluetoothGatt != null) && (chrCustom != null)) {
                if (UT201BLECharacteristic.setCommandRequestBuffer(chrCustom)) {
                    if (bluetoothGatt.writeCharacteristic(chrCustom)) {
                        return;
                    }
                    LogUtil.logError("failed to writeCharacteristic");
                } else {
                    LogUtil.logError("failed to setCommandRequestBuffer");
                }
            } else {
                LogUtil.logError("skip setCommandRequestBuffer [" + (bluetoothGatt != null) + "," + (chrCustom != null) + "]");
            }

            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            // Released on any write callback for the custom characteristic, whatever the status.
            if ((chrCustom != null) && (chrCustom.getUuid().equals(characteristic.getUuid()))) {
                BleCommand.release();
            }
        }
    };

    public UT201BLECustomService(UT201BLEDevice device) {
        LogUtil.logDebug();

        // Only the buffer request is posted; the discovery command is added without posting.
        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandMeasurementBuffer);
    }
}
