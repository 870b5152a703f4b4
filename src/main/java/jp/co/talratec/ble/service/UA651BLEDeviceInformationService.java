/*
 * Reads the standard Device Information characteristics from a UA651BLE device through a queue of
 * BleCommand objects that the constructor hands to the device. The discovery command only listens.
 * When services are discovered it stores the BluetoothGatt and looks up each characteristic, and
 * the read commands that follow depend on those shared fields. Each read command starts one
 * readCharacteristic in execute() and finishes with release(), either at once when the read cannot
 * start or when the matching read result comes back. Results for six characteristics are parsed
 * and passed to the optional DeviceInformationCallback; system ID and registration are parsed
 * without a callback call.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UA651BLECharacteristic;
import jp.co.talratec.ble.device.UA651BLEDevice;
import jp.co.talratec.ble.log.LogUtil;

/**
 * One instance serves one device, and all its state lives in the fields below, filled in only by
 * the discovery callback.
 */
public class UA651BLEDeviceInformationService {
    /**
     * Each constant is a 16-bit assigned number placed in the Bluetooth base UUID, so 0x180A
     * becomes 0000180a-0000-1000-8000-00805f9b34fb.
     */
    private static final UUID UUID_DEVICE_INFORMATION_SERVICE   = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MANUFACTURE_NAME_CHAR        = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MODEL_NUMBER_CHAR            = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_SERIAL_NUMBER_CHAR           = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_HARDWARE_REVISION_CHAR       = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_FIRMWARE_REVISION_CHAR       = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_SOFTWARE_REVISION_CHAR       = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_SYSTEM_ID_CHAR               = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_REGISTRATION_CERTIFICATION_CHAR = UUID.fromString("00002a2a-0000-1000-8000-00805f9b34fb");

    /**
     * Stays null until onServicesDiscovered runs, and while it is null every read command logs a
     * skip and releases itself.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * Each of these stays null if discovery never ran, the service was missing, or the device
     * lacks that characteristic; the matching read command then skips its read.
     */
    private BluetoothGattCharacteristic chrManufactureName;
    private BluetoothGattCharacteristic chrModelNumber;
    private BluetoothGattCharacteristic chrSerialNumber;
    private BluetoothGattCharacteristic chrHardwareRevision;
    private BluetoothGattCharacteristic chrFirmwareRevision;
    private BluetoothGattCharacteristic chrSoftwareRevision;
    private BluetoothGattCharacteristic chrSystemID;
    private BluetoothGattCharacteristic chrRegistration;

    /**
     * Optional, and read at the moment each result arrives, so a callback set after a read has
     * completed never sees that value.
     */
    private DeviceInformationCallback callback;

    /**
     * execute() is empty because this command only waits for the discovery result.
     */
    private final BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        protected void execute() {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            // The gatt is stored before the service check, so when the service is missing the read
            // commands still see a gatt but skip because their characteristic fields stay null.
            bluetoothGatt = gatt;
            BluetoothGattService service = gatt.getService(UUID_DEVICE_INFORMATION_SERVICE);
            if (service == null) {
                LogUtil.logError("no device information service");
                return;
            }
            // getCharacteristic gives null for any UUID the service lacks, which is why every read
            // command checks its own field rather than the service.
            chrManufactureName = service.getCharacteristic(UUID_MANUFACTURE_NAME_CHAR);
            chrModelNumber = service.getCharacteristic(UUID_MODEL_NUMBER_CHAR);
            chrSerialNumber = service.getCharacteristic(UUID_SERIAL_NUMBER_CHAR);
            chrHardwareRevision = service.getCharacteristic(UUID_HARDWARE_REVISION_CHAR);
            chrFirmwareRevision = service.getCharacteristic(UUID_FIRMWARE_REVISION_CHAR);
            chrSoftwareRevision = service.getCharacteristic(UUID_SOFTWARE_REVISION_CHAR);
            chrSystemID = service.getCharacteristic(UUID_SYSTEM_ID_CHAR);
            chrRegistration = service.getCharacteristic(UUID_REGISTRATION_CERTIFICATION_CHAR);
        }
    };

    /**
     * Reads the manufacturer name; the seven read commands after it follow the same pattern and
     * differ only in field, parser and callback method.
     */
    private final BleCommand commandManufactureName = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // Both values come from discovery, so this read works only if discovery results
            // arrived before this command executes.
            if ((bluetoothGatt != null) && (chrManufactureName != null)) {
                // A false return means the request was not started, so no onCharacteristicRead
                // will arrive for it.
                if (!bluetoothGatt.readCharacteristic(chrManufactureName)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    // The read is in flight, so the command stays pending and onCharacteristicRead
                    // releases it.
                    return;
                }
            } else {
                // Shows which precondition failed; for example [true,false] means the gatt was
                // stored but the characteristic was not found.
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrManufactureName != null) + "]");
            }
            // Reached on both failure paths, so the command does not wait for a result that will
            // never come.
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Only a result with this characteristic's UUID completes the command; a result for
            // any other characteristic is ignored and leaves it pending.
            if ((chrManufactureName != null) && characteristic.getUuid().equals(chrManufactureName.getUuid())) {
                String name = UA651BLECharacteristic.parseManufactureName(characteristic);
                // With no callback set, the parsed name is dropped but the command is still
                // released.
                if (callback != null) {
                    callback.onManufacturerNameRead(name);
                }
                release();
            }
        }
    };

    private final BleCommand commandModelNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrModelNumber != null)) {
                if (!bluetoothGatt.readCharacteristic(chrModelNumber)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrModelNumber != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The UUID match keeps this command from finishing on a result meant for a
            // neighbouring read.
            if ((chrModelNumber != null) && characteristic.getUuid().equals(chrModelNumber.getUuid())) {
                // Decoding of the raw value is done by UA651BLECharacteristic; this class only
                // routes the result.
                String number = UA651BLECharacteristic.parseModelNumber(characteristic);
                if (callback != null) {
                    callback.onModelNumberRead(number);
                }
                release();
            }
        }
    };

    private final BleCommand commandSerialNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrSerialNumber != null)) {
                if (!bluetoothGatt.readCharacteristic(chrSerialNumber)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrSerialNumber != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Same completion rule as the other reads: a match parses, reports and releases, and a
            // mismatch does nothing.
            if ((chrSerialNumber != null) && characteristic.getUuid().equals(chrSerialNumber.getUuid())) {
                String serialNumber = UA651BLECharacteristic.parseSerialNumber(characteristic);
                if (callback != null) {
                    callback.onSerialNumberRead(serialNumber);
                }
               release();
            }
        }
    };

    private final BleCommand commandHardwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrHardwareRevision != null)) {
                if (!bluetoothGatt.readCharacteristic(chrHardwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrHardwareRevision != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // A null chrHardwareRevision cannot reach here with a pending read, because execute()
            // already released in that case.
            if ((chrHardwareRevision != null) && characteristic.getUuid().equals(chrHardwareRevision.getUuid())) {
                String revision = UA651BLECharacteristic.parseHardwareRevision(characteristic);
                if (callback != null) {
                    callback.onHardwareRevisionRead(revision);
                }
                release();
            }
        }
    };

    private final BleCommand commandFirmwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrFirmwareRevision != null)) {
                if (!bluetoothGatt.readCharacteristic(chrFirmwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrFirmwareRevision != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The firmware string is handed to onFirmwareRevisionRead unchanged from the parser.
            if ((chrFirmwareRevision != null) && characteristic.getUuid().equals(chrFirmwareRevision.getUuid())) {
                String firmware = UA651BLECharacteristic.parseFirmwareRevision(characteristic);
                if (callback != null) {
                    callback.onFirmwareRevisionRead(firmware);
                }
                release();
            }
        }
    };

    private final BleCommand commandSoftwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrSoftwareRevision != null)) {
                if (!bluetoothGatt.readCharacteristic(chrSoftwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrSoftwareRevision != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The software revision is the last value that reaches the callback interface.
            if ((chrSoftwareRevision != null) && characteristic.getUuid().equals(chrSoftwareRevision.getUuid())) {
                String software = UA651BLECharacteristic.parseSoftwareRevision(characteristic);
                if (callback != null) {
                    callback.onSoftwareRevisionRead(software);
                }
                release();
            }
        }
    };

    /**
     * Unlike the six reads above, this one and the registration read finish without calling the
     * callback.
     */
    private final BleCommand commandSystemID = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrSystemID != null)) {
                if (!bluetoothGatt.readCharacteristic(chrSystemID)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrSystemID != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if ((chrSystemID != null) && characteristic.getUuid().equals(chrSystemID.getUuid())) {
                UA651BLECharacteristic.parseSystemID(characteristic);
                release();
            }
        }
    };

    /**
     * The last command queued by the constructor, so it runs after all the other reads.
     */
    private final BleCommand commandRegistration = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if ((bluetoothGatt != null) && (chrRegistration != null)) {
                if (!bluetoothGatt.readCharacteristic(chrRegistration)) {
                    LogUtil.logError("failed to readCharacteristic.");
                } else {
                    return;
                }
            } else {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrRegistration != null) + "]");
            }
            release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if ((chrRegistration != null) && characteristic.getUuid().equals(chrRegistration.getUuid())) {
                UA651BLECharacteristic.parseRegistrationCertification(characteristic);
                release();
            }
        }
    };

    /**
     * Receives the parsed strings, one method per read command, each called from that command's
     * onCharacteristicRead before it releases.
     */
    public interface DeviceInformationCallback {
        void onManufacturerNameRead(String name);

        void onModelNumberRead(String number);

        void onSerialNumberRead(String number);

        void onHardwareRevisionRead(String revision);

        void onFirmwareRevisionRead(String firmware);

        void onSoftwareRevisionRead(String software);
    }

    /**
     * Registers the discovery listener first and then the eight reads in a fixed order. The reads
     * depend on fields that only discovery sets, so they yield values only when discovery results
     * arrive before each read executes. The device is used only here and is not kept.
     */
    public UA651BLEDeviceInformationService(final UA651BLEDevice device) {
        LogUtil.logDebug();
        device.addCommand(commandServiceDiscover);
        device.addAndPostCommand(commandManufactureName);
        device.addAndPostCommand(commandModelNumber);
        device.addAndPostCommand(commandSerialNumber);
        device.addAndPostCommand(commandHardwareRevision);
        device.addAndPostCommand(commandFirmwareRevision);
        device.addAndPostCommand(commandSoftwareRevision);
        device.addAndPostCommand(commandSystemID);
        device.addAndPostCommand(commandRegistration);
    }

    /**
     * Can be called at any time; each result uses whichever callback is set when it arrives, and
     * null stops delivery.
     */
    public void setCallback(DeviceInformationCallback callback) {
        this.callback = callback;
    }
}
