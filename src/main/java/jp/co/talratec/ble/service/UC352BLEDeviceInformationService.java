/*
 * Reads a set of device information characteristics from a connected device and hands the parsed
 * strings to a caller-supplied DeviceInformationCallback. The constructor gives the device one
 * discovery command through addCommand and eight read commands through addAndPostCommand, in a
 * fixed order from manufacturer name to registration certification. The discovery command stores
 * the gatt handle and looks up each characteristic. Each read command then issues one
 * readCharacteristic; when the read of its own characteristic arrives, it parses the value and
 * releases. Six of the values are also reported through the callback. A read that cannot be
 * started releases right away, so a missing characteristic is logged and skipped instead of waited
 * on.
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

public class UC352BLEDeviceInformationService {
    /**
     * The characteristic UUIDs below are looked up only inside this service, and only when
     * discovery finds it.
     */
    private final static UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_MANUFACTURE_NAME_CHAR = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_MODEL_NUMBER_CHAR = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SERIAL_NUMBER_CHAR = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_HARDWARE_REVISION_CHAR = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_FIRMWARE_REVISION_CHAR = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SOFTWARE_REVISION_CHAR = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SYSTEM_ID_CHAR = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_REGISTRATION_CERTIFICATION_CHAR = UUID.fromString("00002a2a-0000-1000-8000-00805f9b34fb");

    /**
     * Optional. While it is null, parsed values are dropped, but every matching read still
     * releases its command.
     */
    private DeviceInformationCallback callback;

    /**
     * Written by discovery even when the service is missing. In that case every chr field stays
     * null and each read command takes its skip branch.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrManufactureName;
    private BluetoothGattCharacteristic chrModelNumber;
    private BluetoothGattCharacteristic chrSerialNumber;
    private BluetoothGattCharacteristic chrHardwareRevision;
    private BluetoothGattCharacteristic chrFirmwareRevision;
    private BluetoothGattCharacteristic chrSoftwareRevision;
    private BluetoothGattCharacteristic chrSystemID;
    private BluetoothGattCharacteristic chrRegistration;

    /**
     * Read commands are handed over in the order listed, one per characteristic. No read can start
     * before the discovery command has filled the fields they check.
     */
    public UC352BLEDeviceInformationService(UC352BLEDevice device) {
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
     * Can be called at any time. A read that completes before this is set reports nothing, because
     * each read callback checks for null at the moment the value arrives.
     */
    public void setCallback(DeviceInformationCallback callback) {
        this.callback = callback;
    }

    /**
     * Its execute is empty, so the characteristic lookup happens only in onServicesDiscovered.
     */
    private final BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        protected void execute() {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            BluetoothGattService service = gatt.getService(UUID_DEVICE_INFORMATION_SERVICE);
            if (null == service) {
                LogUtil.logError("no device information service");
            } else {
                // getCharacteristic returns null for a characteristic the device lacks. Only that
                // one read is then skipped, and the others proceed.
                chrManufactureName = service.getCharacteristic(UUID_MANUFACTURE_NAME_CHAR);
                chrModelNumber = service.getCharacteristic(UUID_MODEL_NUMBER_CHAR);
                chrSerialNumber = service.getCharacteristic(UUID_SERIAL_NUMBER_CHAR);
                chrHardwareRevision = service.getCharacteristic(UUID_HARDWARE_REVISION_CHAR);
                chrFirmwareRevision = service.getCharacteristic(UUID_FIRMWARE_REVISION_CHAR);
                chrSoftwareRevision = service.getCharacteristic(UUID_SOFTWARE_REVISION_CHAR);
                chrSystemID = service.getCharacteristic(UUID_SYSTEM_ID_CHAR);
                chrRegistration = service.getCharacteristic(UUID_REGISTRATION_CERTIFICATION_CHAR);
            }
        }
    };

    /**
     * Pattern shared by all eight read commands. execute either starts the read and returns, or
     * releases on failure. onCharacteristicRead matches by UUID, parses, optionally reports, and
     * then releases.
     */
    private final BleCommand commandManufactureName = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            // The do/while(false) block gives both failure checks one exit that ends at the
            // release below. A read that started returns here and waits for onCharacteristicRead
            // to release.
            do {
                if (null == bluetoothGatt || null == chrManufactureName) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrManufactureName) + "]");
                    break;
                }

                // A false result means no read was started, so no read callback will come for it.
                // Without the release below, the command would never end.
                if (!bluetoothGatt.readCharacteristic(chrManufactureName)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrManufactureName) {
                    break;
                }
                // A read result for a different characteristic is ignored and does not release
                // this command.
                if (!characteristic.getUuid().equals(chrManufactureName.getUuid())) {
                    break;
                }

                // The status argument is not consulted; the value is parsed as delivered.
                String manufactureName = UC352BLECharacteristic.parseManufactureName(characteristic);

                // A null callback skips reporting, but the command still releases.
                if (null != callback) {
                    callback.onManufacturerNameRead(manufactureName);
                }
                BleCommand.release();
            } while (false);
        }
    };

        /**
         * Same read pattern for the model number, reported through onModelNumberRead.
         */
        private final BleCommand commandModelNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrModelNumber) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrModelNumber) + "]");
                    break;
                }

                // Failure to start the read falls through to the release after the loop, as in the
                // manufacturer name command.
                if (!bluetoothGatt.readCharacteristic(chrModelNumber)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrModelNumber) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrModelNumber.getUuid())) {
                    break;
                }

                String modelNumber = UC352BLECharacteristic.parseModelNumber(characteristic);

                if (null != callback) {
                    callback.onModelNumberRead(modelNumber);
                }
                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the serial number, reported through onSerialNumberRead.
     */
    private final BleCommand commandSerialNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrSerialNumber) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrSerialNumber) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrSerialNumber)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrSerialNumber) {
                    break;
                }
                // The UUID check keeps this command from consuming a read that belongs to another
                // characteristic.
                if (!characteristic.getUuid().equals(chrSerialNumber.getUuid())) {
                    break;
                }

                String serialNumber = UC352BLECharacteristic.parseSerialNumber(characteristic);

                if (null != callback) {
                    callback.onSerialNumberRead(serialNumber);
                }
                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the hardware revision, reported through onHardwareRevisionRead.
     */
    private final BleCommand commandHardwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrHardwareRevision) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrHardwareRevision) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrHardwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrHardwareRevision) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrHardwareRevision.getUuid())) {
                    break;
                }

                String hardwareRevision = UC352BLECharacteristic.parseHardwareRevision(characteristic);

                if (null != callback) {
                    callback.onHardwareRevisionRead(hardwareRevision);
                }
                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the firmware revision, reported through onFirmwareRevisionRead.
     */
    private final BleCommand commandFirmwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrFirmwareRevision) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrFirmwareRevision) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrFirmwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrFirmwareRevision) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrFirmwareRevision.getUuid())) {
                    break;
                }

                String firmwareRevision = UC352BLECharacteristic.parseFirmwareRevision(characteristic);

                if (null != callback) {
                    callback.onFirmwareRevisionRead(firmwareRevision);
                }
                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the software revision, reported through onSoftwareRevisionRead.
     */
    private final BleCommand commandSoftwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrSoftwareRevision) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrSoftwareRevision) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrSoftwareRevision)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrSoftwareRevision) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrSoftwareRevision.getUuid())) {
                    break;
                }

                String softwareRevision = UC352BLECharacteristic.parseSoftwareRevision(characteristic);

                if (null != callback) {
                    callback.onSoftwareRevisionRead(softwareRevision);
                }
                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the system ID. DeviceInformationCallback has no method for this value,
     * so nothing is reported.
     */
    private final BleCommand commandSystemID = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrSystemID) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrSystemID) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrSystemID)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrSystemID) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrSystemID.getUuid())) {
                    break;
                }

                // The return value is not kept; any effect of the read stays inside parseSystemID.
                UC352BLECharacteristic.parseSystemID(characteristic);

                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Same read pattern for the registration certification. As with the system ID, no callback
     * method receives this value.
     */
    private final BleCommand commandRegistration = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            do {
                if (null == bluetoothGatt || null == chrRegistration) {
                    LogUtil.logError("skip readCharacteristic. [" + (null != bluetoothGatt) + "," + (null != chrRegistration) + "]");
                    break;
                }

                if (!bluetoothGatt.readCharacteristic(chrRegistration)) {
                    LogUtil.logError("failed to readCharacteristic.");
                    break;
                }
                return;
            } while (false);

            BleCommand.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            do {
                if (null == chrRegistration) {
                    break;
                }
                if (!characteristic.getUuid().equals(chrRegistration.getUuid())) {
                    break;
                }

                // The result is not kept, and release follows directly.
                UC352BLECharacteristic.parseRegistrationCertification(characteristic);

                BleCommand.release();
            } while (false);
        }
    };

    /**
     * Implemented by the caller and installed through setCallback. Each method receives the string
     * returned by the matching UC352BLECharacteristic parser for a read whose UUID matched.
     */
    public interface DeviceInformationCallback {
        public void onManufacturerNameRead(String manufacturerName);

        public void onModelNumberRead(String modelNumber);

        public void onSerialNumberRead(String serialNumber);

        public void onHardwareRevisionRead(String hardwareRevision);

        public void onFirmwareRevisionRead(String firmwareRevision);

        public void onSoftwareRevisionRead(String softwareRevision);
    }
}
