/*
 * Sets up a weight scale's GATT service as a series of BleCommand objects registered on a
 * UC352BLEDevice. One command records the discovered service and its characteristics. Four posted
 * commands then read the date-time, write a new date-time, read the scale type and enable
 * measurement indications. bluetoothGatt and the characteristic fields are filled by the discovery
 * callback and checked by the other four commands, which skip their request and release when a
 * field is still null. Each execute either returns after a GATT request is accepted, leaving
 * BleCommand.release() to the matching callback, or releases at once.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UC352BLECharacteristic;
import jp.co.talratec.ble.device.UC352BLEDevice;
import jp.co.talratec.ble.device.UC352BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

public class UC352BLEWeightScaleService {

    //WeightScale
    private static final UUID UUID_WEIGHT_SCALE_SERVICE = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_MEASUREMENT_CHAR = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_TYPE_CHAR = UUID.fromString("00002a9e-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_DATE_TIME_CHAR = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing it asks the
     * scale to start sending indications for the measurement characteristic.
     */
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set from the gatt passed to onServicesDiscovered and null until then, which is why every
     * command checks it before issuing a request.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrWeightScaleMeasurement;
    private BluetoothGattCharacteristic chrWeightScaleType;
    private BluetoothGattCharacteristic chrDateTime;

    private UC352BLEMeasurement.MeasurementCallback measurementCallback;

    /**
     * Only records state and has an empty execute. If the weight scale service is absent, the
     * three characteristic fields stay null and the later commands take their skip branch.
     */
    private BleCommand commandServiceDiscoverd = new BleCommand() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();

            bluetoothGatt = gatt;
            BluetoothGattService service = gatt.getService(UUID_WEIGHT_SCALE_SERVICE);
            if (service == null) {
                LogUtil.logError("no thermometer service");
            } else {
                chrWeightScaleMeasurement = service.getCharacteristic(UUID_WEIGHT_SCALE_MEASUREMENT_CHAR);
                chrWeightScaleType = service.getCharacteristic(UUID_WEIGHT_SCALE_TYPE_CHAR);
                chrDateTime = service.getCharacteristic(UUID_DATE_TIME_CHAR);
            }
        }

        @Override
        protected void execute() {
        }
    };


    /**
     * Enables indications in two steps: setCharacteristicNotification routes changes to this
     * client locally, and the descriptor write tells the scale to send them.
     */
    private BleCommand commandMeasurement = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrWeightScaleMeasurement != null)) {
                if (bluetoothGatt.setCharacteristicNotification(chrWeightScaleMeasurement, true)) {
                    BluetoothGattDescriptor descriptor = chrWeightScaleMeasurement.getDescriptor(DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        if (bluetoothGatt.writeDescriptor(descriptor)) {
                            return;
                        } else {
                            LogUtil.logError("failed to writeDescriptor");
                        }
                    } else {
                        LogUtil.logError("no descriptor");
                    }
                } else {
                    LogUtil.logError("failed to setCharacteristicNotification.");
                }
            } else {
                LogUtil.logError("skip setCharacteristicNotification. [" + (bluetoothGatt != null) + "," + (chrWeightScaleMeasurement != null) + "]");
            }
            // Reached only when no descriptor write was started, so no onDescriptorWrite will come
            // to release the command.
            BleCommand.release();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            // Matches on the descriptor's parent characteristic UUID, so a descriptor write on
            // another characteristic does not release this command; status is not checked.
            if ((chrWeightScaleMeasurement != null) && (chrWeightScaleMeasurement.getUuid().equals(descriptor.getCharacteristic().getUuid()))) {
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();

            // Only changes of the measurement characteristic are parsed, together with the
            // callback given to the constructor; other characteristics are ignored.
            if ((chrWeightScaleMeasurement != null) && (chrWeightScaleMeasurement.getUuid().equals(characteristic.getUuid()))) {
                UC352BLECharacteristic.parseWeightScaleMeasurement(characteristic, measurementCallback);
            }
        }
    };

    private BleCommand commandType = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrWeightScaleType != null)) {
                if (bluetoothGatt.readCharacteristic(chrWeightScaleType)) {
                    return;
                }
                LogUtil.logError("failed to readCharacteristic.");
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrWeightScaleType != null) + "]");
            }
            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The UUID check is needed because commandDateTimeRead also overrides
            // onCharacteristicRead.
            if ((chrWeightScaleType != null) && chrWeightScaleType.getUuid().equals(characteristic.getUuid())) {
                UC352BLECharacteristic.parseWeightScaleType(characteristic);
                BleCommand.release();
            }
        }
    };

    /**
     * True from a date-time read request until the next date-time write. Both date-time commands
     * use chrDateTime, so their callbacks check this flag as well as the UUID to tell which
     * request finished.
     */
    private boolean isRead = false;
    /**
     * Fills chrDateTime via setCommandTimeData and writes it. If filling fails, nothing is written
     * and the command is released at once.
     */
    private BleCommand commandDateTimeWrite = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrDateTime != null)) {
                if(UC352BLECharacteristic.setCommandTimeData(chrDateTime)) {
                    // Set before the write, so an early callback already sees it.
                    isRead = false;
                    if (bluetoothGatt.writeCharacteristic(chrDateTime)) {
                        return;
                    }
                    LogUtil.logError("failed to writeCharacteristic.");
                } else {
                    LogUtil.logError("failed to setCommandTimeDate");
                }
            } else {
                LogUtil.logError("skip writeCharacteristic. [" + (bluetoothGatt != null) + "," + (chrDateTime != null) + "]");
            }
            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Releases only when the last date-time request was a write (isRead false) and the
            // callback is for chrDateTime.
            if ((chrDateTime != null) && (!isRead) && (chrDateTime.getUuid().equals(characteristic.getUuid()))) {
                BleCommand.release();
            }
        }
    };

    /**
     * The date-time value read here is not parsed; the callback only releases the command.
     */
    private BleCommand commandDateTimeRead = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrDateTime != null)) {
                // Set before the read so that the read callback below accepts the result.
                isRead = true;
                if (bluetoothGatt.readCharacteristic(chrDateTime)) {
                    return;
                }
                LogUtil.logError("failed to readCharacteristic.");
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrDateTime != null) + "]");
            }
            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if ((chrDateTime != null) && (isRead) && chrDateTime.getUuid().equals(characteristic.getUuid())) {
                BleCommand.release();
            }
        }
    };

    /**
     * The discovery command is added with addCommand and the others with addAndPostCommand, in the
     * order read date-time, write date-time, read type, enable measurement.
     */
    public UC352BLEWeightScaleService(UC352BLEDevice device, UC352BLEMeasurement.MeasurementCallback callback) {
        LogUtil.logDebug();

        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandDateTimeRead);
        device.addAndPostCommand(commandDateTimeWrite);
        device.addAndPostCommand(commandType);
        device.addAndPostCommand(commandMeasurement);

        measurementCallback = callback;
    }
}
