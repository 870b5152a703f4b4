/*
 * Drives one vendor-specific GATT service. When services are discovered it keeps the connection
 * handle and the service's single characteristic, then writes a request-buffer command into that
 * characteristic. Each action is an anonymous BleCommand handed to the device in the constructor:
 * the discovery command goes in through addCommand and the buffer request through
 * addAndPostCommand. The commands share the bluetoothGatt and chrCustom fields, so a write can
 * only be sent after onServicesDiscovered has filled them. A write command releases at once when a
 * step fails, or later in onCharacteristicWrite when the write to chrCustom is reported.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UC352BLECharacteristic;
import jp.co.talratec.ble.device.UC352BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

public class UC352BLECustomService {
    private final static UUID UUID_CUSTOM_SERVICE
            = UUID.fromString("233bf000-5a34-1b6d-975c-000d5690abe4");
    private final static UUID UUID_CUSTOM_CHAR
            = UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4");

    /**
     * Set on every discovery report, even when the custom service is missing. A non-null value
     * alone therefore does not mean chrCustom can be used.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Stays null when the service or its characteristic is absent. Each execute and write callback
     * checks it before use.
     */
    private BluetoothGattCharacteristic chrCustom;

    public UC352BLECustomService(UC352BLEDevice device) {
        LogUtil.logDebug();

        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandMeasurementBuffer);
    }

    /**
     * Its execute is empty, so it starts no GATT operation; its only work is done when discovery
     * is reported.
     */
    private BleCommand commandServiceDiscoverd = new BleCommand() {
        @Override
        protected void execute() {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;

            BluetoothGattService service = gatt.getService(UUID_CUSTOM_SERVICE);
            if (null == service) {
                LogUtil.logError("no custom service");
            } else {
                chrCustom = service.getCharacteristic(UUID_CUSTOM_CHAR);
            }

            // Released on both branches. A missing service leaves chrCustom null, which sends the
            // write commands below into their log-and-release path.
            BleCommand.release();
        }
    };

    /**
     * Sends the request-buffer command. setCommandRequestBuffer fills chrCustom's value first,
     * then writeCharacteristic transmits that value.
     */
    private BleCommand commandMeasurementBuffer = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // The do/while(false) block lets each failed step break out to the shared release
            // below. Only a write that has started returns early, and its release is left to
            // onCharacteristicWrite.
            do {
                if (null == bluetoothGatt || null == chrCustom) {
                    LogUtil.logError("skip setCommandRequestBuffer [" + (null != bluetoothGatt) + "," + (null != chrCustom) + "]");
                    break;
                }

                // A false result means the value was not prepared, so nothing is written and the
                // command releases.
                if (!UC352BLECharacteristic.setCommandRequestBuffer(chrCustom)) {
                    LogUtil.logError("failed to setCommandRequestBuffer");
                    break;
                }

                // A false result means no write was started, so no write report will arrive and
                // the command must release here.
                if (!bluetoothGatt.writeCharacteristic(chrCustom)) {
                    LogUtil.logError("failed to writeCharacteristic");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            do {
                if (null == chrCustom) {
                    break;
                }
                // A write report for another characteristic is ignored and does not release this
                // command. The status argument is not examined, so any status for chrCustom
                // releases.
                if (!chrCustom.getUuid().equals(characteristic.getUuid())) {
                    break;
                }

                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Follows the same check, fill, write and release sequence as the buffer request, but fills
     * the value with setCommandDisconnect.
     */
    private BleCommand commandDisconnect = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            do {
                if (null == bluetoothGatt || null == chrCustom) {
                    LogUtil.logError("skip setCommandRequestBuffer [" + (null != bluetoothGatt) + "," + (null != chrCustom) + "]");
                    break;
                }

                if (!UC352BLECharacteristic.setCommandDisconnect(chrCustom)) {
                    LogUtil.logError("failed to setCommandRequestBuffer");
                    break;
                }

                if (!bluetoothGatt.writeCharacteristic(chrCustom)) {
                    LogUtil.logError("failed to writeCharacteristic");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            do {
                if (null == chrCustom) {
                    break;
                }
                if (!chrCustom.getUuid().equals(characteristic.getUuid())) {
                    break;
                }

                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Follows the same sequence once more, filling the value with setCommandDeleteAllMemory.
     */
    private BleCommand commandDeleteAllMemory = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            do {
                if (null == bluetoothGatt || null == chrCustom) {
                    LogUtil.logError("skip setCommandRequestBuffer [" + (null != bluetoothGatt) + "," + (null != chrCustom) + "]");
                    break;
                }

                if (!UC352BLECharacteristic.setCommandDeleteAllMemory(chrCustom)) {
                    LogUtil.logError("failed to setCommandRequestBuffer");
                    break;
                }

                if (!bluetoothGatt.writeCharacteristic(chrCustom)) {
                    LogUtil.logError("failed to writeCharacteristic");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            do {
                if (null == chrCustom) {
                    break;
                }
                if (!chrCustom.getUuid().equals(characteristic.getUuid())) {
                    break;
                }

                BleCommand.release();
            } while (false);
        }
    };
}
