/*
 * Drives the Health Thermometer service of a UT201BLEDevice through queued BleCommand objects that
 * share the GATT handle and the characteristic handles found at discovery. Each posted command
 * starts one GATT operation in execute and returns without releasing when the request is accepted.
 * The callback for the same characteristic UUID then calls BleCommand.release. When a handle is
 * missing or a request is refused, execute logs and releases at once instead of waiting for a
 * callback. The date-time read and write share one characteristic, and their callbacks tell them
 * apart through isRead.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UT201BLECharacteristic;
import jp.co.talratec.ble.device.UT201BLEDevice;
import jp.co.talratec.ble.device.UT201BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

/**
 * Sets up the standard Health Thermometer service as a chain of commands: read and set the clock,
 * read the temperature type, then enable measurement indications.
 */
public class UT201BLEThermometerService {

    //Thermometer
    private static final UUID UUID_THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    /**
     * Standard 0x2A1C Temperature Measurement; its indications carry each reading.
     */
    private static final UUID UUID_TEMPERATURE_MEASUREMENT_CHAR = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2A1D Temperature Type, the one static description the service offers; it is logged by
     * parseThermometerFeature.
     */
    private static final UUID UUID_TEMPERATURE_TYPE_CHAR = UUID.fromString("00002a1d-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2A08 Date Time, read and then written to set the thermometer clock.
     */
    private static final UUID UUID_DATE_TIME_CHAR = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 Client Characteristic Configuration descriptor, written to switch indications on at
     * the device.
     */
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only in onServicesDiscovered; until then every command sees null, logs a skip and
     * releases.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrTemperatureMeasurement;
    private BluetoothGattCharacteristic chrTemperatureType;
    private BluetoothGattCharacteristic chrDateTime;

    private UT201BLEMeasurement.MeasurementCallback measurementCallback;

    /**
     * Holds the discovery callback that fills bluetoothGatt and the three handles the other
     * commands share.
     */
    private BleCommand commandServiceDiscoverd = new BleCommand() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            // With no service, all three handles stay null and each later command skips its
            // operation.
            BluetoothGattService service = gatt.getService(UUID_THERMOMETER_SERVICE);
            if (service == null) {
                LogUtil.logError("no thermometer service");
            } else {
                // Each handle may be null if the device lacks that characteristic; the command
                // that uses it checks before use.
                chrTemperatureMeasurement = service.getCharacteristic(UUID_TEMPERATURE_MEASUREMENT_CHAR);
                chrTemperatureType = service.getCharacteristic(UUID_TEMPERATURE_TYPE_CHAR);
                chrDateTime = service.getCharacteristic(UUID_DATE_TIME_CHAR);
            }
        }

        // Nothing to start: this command is not posted here and only handles the discovery
        // callback.
        @Override
        protected void execute() {
        }
    };

    private BleCommand commandMeasurement = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrTemperatureMeasurement != null)) {
                // This only routes changes to the local callback; the descriptor write below asks
                // the device to send them.
                if (bluetoothGatt.setCharacteristicNotification(chrTemperatureMeasurement, true)) {
                    BluetoothGattDescriptor descriptor = chrTemperatureMeasurement.getDescriptor(DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        // Indications are confirmed by the client, unlike notifications.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        if (bluetoothGatt.writeDescriptor(descriptor)) {
                            // onDescriptorWrite will release.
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
                LogUtil.logError("skip setCharacteristicNotification. [" + (bluetoothGatt != null) + "," + (chrTemperatureMeasurement != null) + "]");
            }
            // Reached on every failure path, since no onDescriptorWrite will come to release the
            // command.
            BleCommand.release();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            // Status is not checked: any completed write to this characteristic's descriptor ends
            // the command.
            if ((chrTemperatureMeasurement != null) && (chrTemperatureMeasurement.getUuid().equals(descriptor.getCharacteristic().getUuid()))) {
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            if ((chrTemperatureMeasurement != null) && (chrTemperatureMeasurement.getUuid().equals(characteristic.getUuid()))) {
                // Each indication is decoded and handed to the callback stored by the constructor.
                UT201BLECharacteristic.parseThermometerMeasurement(characteristic, measurementCallback);
            }
        }
    };

    private BleCommand commandFeature = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrTemperatureType != null)) {
                // True means the read was queued; onCharacteristicRead releases the command.
                if (bluetoothGatt.readCharacteristic(chrTemperatureType)) {
                    return;
                }
                LogUtil.logError("failed to readCharacteristic.");
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrTemperatureType != null) + "]");
            }
            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The UUID check keeps a read of another characteristic, such as the date-time, from
            // releasing this command.
            if ((chrTemperatureType != null) && chrTemperatureType.getUuid().equals(characteristic.getUuid())) {
                UT201BLECharacteristic.parseThermometerFeature(characteristic);
                BleCommand.release();
            }
        }
    };

    /**
     * True while the date-time read is pending, false while the write is; both use one
     * characteristic.
     */
    private boolean isRead = false;
    private BleCommand commandDateTimeWrite = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrDateTime != null)) {
                // The value must be filled before the write; if setCommandTimeData returns false,
                // the write is skipped.
                if (UT201BLECharacteristic.setCommandTimeData(chrDateTime)) {
                    // Set before the write, so an early callback already sees it.
                    isRead = false;
                    if (bluetoothGatt.writeCharacteristic(chrDateTime)) {
                        return;
                    }
                    LogUtil.logError("failed to writeCharacteristic.");
                } else {
                    LogUtil.logError("failed to setCommandTimeData");
                }
            } else {
                LogUtil.logError("skip writeCharacteristic. [" + (bluetoothGatt != null) + "," + (chrDateTime != null) + "]");
            }
            BleCommand.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Both date-time commands match the same UUID, so the flag limits this one to
            // callbacks from its own write.
            if ((chrDateTime != null) && (!isRead) && (chrDateTime.getUuid().equals(characteristic.getUuid()))) {
                BleCommand.release();
            }
        }
    };

    private BleCommand commandDateTimeRead = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            if ((bluetoothGatt != null) && (chrDateTime != null)) {
                // Set true before the read, for the same reason the write clears it first.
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
            // Released whatever the read status is; the value read is not used here.
            if ((chrDateTime != null) && (isRead) && chrDateTime.getUuid().equals(characteristic.getUuid())) {
                BleCommand.release();
            }
        }
    };

    /**
     * Each posted command relies on discovery having filled the handles; without them it logs a
     * skip and releases at once.
     */
    public UT201BLEThermometerService(UT201BLEDevice device, UT201BLEMeasurement.MeasurementCallback callback) {
        LogUtil.logDebug();

        // Discovery is only added, not posted; it fills the handles that the posted commands need
        // and leaves the release to UT201BLECustomService.
        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandDateTimeRead);
        device.addAndPostCommand(commandDateTimeWrite);
        device.addAndPostCommand(commandFeature);
        device.addAndPostCommand(commandMeasurement);

        // Stored after the posts; it is read only in onCharacteristicChanged, when an indication
        // arrives.
        measurementCallback = callback;
    }
}
