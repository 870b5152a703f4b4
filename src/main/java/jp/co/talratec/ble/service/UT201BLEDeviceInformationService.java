/*
 * Reads the standard Bluetooth Device Information service (0x180A) from a UT201BLEDevice and
 * passes the decoded text values to an optional callback. The constructor queues one discovery
 * command and then eight read commands on the device. The discovery command's onServicesDiscovered
 * stores the BluetoothGatt and looks up each characteristic into shared fields, and every read
 * command depends on those fields. Each read command sends one readCharacteristic in execute and
 * finishes in onCharacteristicRead once the returned UUID matches its own characteristic. Every
 * read command ends in BleCommand.release(), either right away when the read is skipped or
 * refused, or after its matching result is handled.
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

public class UT201BLEDeviceInformationService {

    /* サービスのUUID */
    private final static UUID UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /* Characteristic のUUID */
    private final static UUID UUID_MANUFACTURE_NAME_CHAR                 = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_MODEL_NUMBER_CHAR                     = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SERIAL_NUMBER_CHAR                    = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_HARDWARE_REVISION_CHAR                = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_FIRMWARE_REVISION_CHAR                = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SOFTWARE_REVISION_CHAR                = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_SYSTEM_ID_CHAR                        = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_REGISTRATION_CERTIFICATION_CHAR       = UUID.fromString("00002a2a-0000-1000-8000-00805f9b34fb");

    /* コールバック定義 */
    public interface DeviceInformationCallback {
        void onManufacturerNameRead(String manufacturerName);
        void onModelNumberRead(String modelNumber);
        void onSerialNumberRead(String serialNumber);
        void onHardwareRevisionRead(String hardwareRevision);
        void onFirmwareRevisionRead(String firmwareRevision);
        void onSoftwareRevisionRead(String softwareRevision);
    };

    /* メンバ */
    private DeviceInformationCallback callback;
    /**
     * Set only by the discovery command. It is assigned before the service check, so it is
     * non-null after discovery even when the service is absent.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * The characteristic fields stay null until discovery finds the service, and each stays null
     * if the device lacks that characteristic. The read commands treat null as a reason to skip.
     */
    private BluetoothGattCharacteristic chrManufactureName;
    private BluetoothGattCharacteristic chrModelNumber;
    private BluetoothGattCharacteristic chrSerialNumber;
    private BluetoothGattCharacteristic chrHardwareRevision;
    private BluetoothGattCharacteristic chrFirmwareRevision;
    private BluetoothGattCharacteristic chrSoftwareRevision;
    private BluetoothGattCharacteristic chrSystemID;
    private BluetoothGattCharacteristic chrRegistration;

    // コンストラクタ
    public UT201BLEDeviceInformationService(UT201BLEDevice device) {

        LogUtil.logDebug();
        // サービス発見コマンド
        device.addCommand(commandServiceDiscover);

        // その他コマンド追加（サービスごと）
        device.addAndPostCommand(commandManufactureName);
        device.addAndPostCommand(commandModelNumber);
        device.addAndPostCommand(commandSerialNumber);
        device.addAndPostCommand(commandHardwareRevision);
        device.addAndPostCommand(commandFirmwareRevision);
        device.addAndPostCommand(commandSoftwareRevision);
        device.addAndPostCommand(commandSystemID);
        device.addAndPostCommand(commandRegistration);
    }

    // コールバック設定
    public void setCallback(DeviceInformationCallback callback) {
        // Replaces any earlier listener; passing null silences later reports without stopping the
        // reads.
        this.callback = callback;
    }

    // サービス発見処理
    private final BleCommand commandServiceDiscover = new BleCommand() {
        @Override
        protected void execute() {
            // 処理なし
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            LogUtil.logDebug();
            bluetoothGatt = gatt;

            // サービスの取得
            BluetoothGattService service
                    = gatt.getService(UUID_DEVICE_INFORMATION_SERVICE);
            // Returning early leaves the characteristic fields as they were (null on first
            // discovery), so each read command then logs a skip such as [true,false] and releases.
            if (service == null) { // サービスデータ無し
                LogUtil.logError("no device information service");
                return;
            }

            // キャラクタリスティクスの取得
            chrManufactureName  = service.getCharacteristic(UUID_MANUFACTURE_NAME_CHAR);
            chrModelNumber      = service.getCharacteristic(UUID_MODEL_NUMBER_CHAR);
            chrSerialNumber     = service.getCharacteristic(UUID_SERIAL_NUMBER_CHAR);
            chrHardwareRevision = service.getCharacteristic(UUID_HARDWARE_REVISION_CHAR);
            chrFirmwareRevision = service.getCharacteristic(UUID_FIRMWARE_REVISION_CHAR);
            chrSoftwareRevision = service.getCharacteristic(UUID_SOFTWARE_REVISION_CHAR);
            chrSystemID         = service.getCharacteristic(UUID_SYSTEM_ID_CHAR);
            chrRegistration     = service.getCharacteristic(UUID_REGISTRATION_CERTIFICATION_CHAR);
        }
    };

    // Characteristic : manufacture name
    private final BleCommand commandManufactureName = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // This guard covers discovery not having run or not finding this characteristic.
            // Releasing is required here because no read is sent, so no onCharacteristicRead will
            // arrive to release it. In the log flags, [false,false] means discovery never ran, and
            // [true,false] means the gatt is known but the characteristic is missing.
            if (bluetoothGatt == null || chrManufactureName == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrManufactureName != null) + "]");
                BleCommand.release();
                return;
            }
            // A false return means the request was not started, so no read callback follows and
            // the command must release now. On true, release waits for onCharacteristicRead.
            if (bluetoothGatt.readCharacteristic(chrManufactureName) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The read callback can arrive for other characteristics, so only a UUID match
            // finishes this command; a non-matching result is ignored and releases nothing. The
            // status argument is not checked, so a failed read is still parsed.
            if (chrManufactureName != null && characteristic.getUuid().equals(chrManufactureName.getUuid())) {
                String manufacturerName = UT201BLECharacteristic.parseManufactureName(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onManufacturerNameRead(manufacturerName);
                }
                // Release sits inside the UUID match but outside the listener check, so the
                // command finishes whether or not a callback is set.
                BleCommand.release();
            }
        }
    };

    // Characteristic : model number
    private final BleCommand commandModelNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // This follows the same skip-and-release rule as the manufacturer name read, keyed on
            // the model number characteristic.
            if (bluetoothGatt == null || chrModelNumber == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrModelNumber != null) + "]");
                BleCommand.release();
                return;
            }
            // A refused request releases here; otherwise the command stays active until the
            // matching result arrives.
            if (bluetoothGatt.readCharacteristic(chrModelNumber) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // Matching is by UUID value, not object identity, so any characteristic instance
            // carrying the model number UUID completes this command.
            if (chrModelNumber != null && characteristic.getUuid().equals(chrModelNumber.getUuid())) {
                String modelNumber = UT201BLECharacteristic.parseModelNumber(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onModelNumberRead(modelNumber);
                }
                BleCommand.release();
            }
        }
    };

    // Characteristic : serial number
    private final BleCommand commandSerialNumber = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // A missing serial number characteristic skips only this read; the other commands
            // check their own fields independently.
            if (bluetoothGatt == null || chrSerialNumber == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrSerialNumber != null) + "]");
                BleCommand.release();
                return;
            }
            if (bluetoothGatt.readCharacteristic(chrSerialNumber) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (chrSerialNumber != null && characteristic.getUuid().equals(chrSerialNumber.getUuid())) {
                // Whatever parseSerialNumber returns, including null, is passed unchanged to
                // onSerialNumberRead.
                String serialNumber = UT201BLECharacteristic.parseSerialNumber(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onSerialNumberRead(serialNumber);
                }
                BleCommand.release();
            }
        }
    };

    // Characteristic : hardware revision
    private final BleCommand commandHardwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrHardwareRevision == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrHardwareRevision != null) + "]");
                BleCommand.release();
                return;
            }
            // As in every read command, a refused request is released immediately because no
            // callback will follow.
            if (bluetoothGatt.readCharacteristic(chrHardwareRevision) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // A result for any other UUID falls through here without release, leaving this command
            // waiting for its own characteristic.
            if (chrHardwareRevision != null && characteristic.getUuid().equals(chrHardwareRevision.getUuid())) {
                String hardwareRevision = UT201BLECharacteristic.parseHardwareRevision(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onHardwareRevisionRead(hardwareRevision);
                }
                BleCommand.release();
            }
        }
    };

    // Characteristic : firmware revision
    private final BleCommand commandFirmwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrFirmwareRevision == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrFirmwareRevision != null) + "]");
                BleCommand.release();
                return;
            }
            // A false return releases at once; a true return defers release to the matching
            // onCharacteristicRead below.
            if (bluetoothGatt.readCharacteristic(chrFirmwareRevision) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The callback status is ignored, so the firmware revision is parsed and reported even
            // for an unsuccessful read.
            if (chrFirmwareRevision != null && characteristic.getUuid().equals(chrFirmwareRevision.getUuid())) {
                String firmwareRevision = UT201BLECharacteristic.parseFirmwareRevision(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onFirmwareRevisionRead(firmwareRevision);
                }
                BleCommand.release();
            }
        }
    };

    // Characteristic : software revision
    private final BleCommand commandSoftwareRevision = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // If discovery stored the gatt but the device has no software revision characteristic,
            // the log shows [true,false] and this read is skipped.
            if (bluetoothGatt == null || chrSoftwareRevision == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrSoftwareRevision != null) + "]");
                BleCommand.release();
                return;
            }
            if (bluetoothGatt.readCharacteristic(chrSoftwareRevision) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // The release below runs only for a matching UUID, so every path through this command
            // still ends in exactly one release.
            if (chrSoftwareRevision != null && characteristic.getUuid().equals(chrSoftwareRevision.getUuid())) {
                String softwareRevision = UT201BLECharacteristic.parseSoftwareRevision(characteristic);
                // コールバック呼び出し
                if (callback != null) {
                    callback.onSoftwareRevisionRead(softwareRevision);
                }
                BleCommand.release();
            }
        }
    };

    // Characteristic : system ID
    private final BleCommand commandSystemID = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrSystemID == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrSystemID != null) + "]");
                BleCommand.release();
                return;
            }
            // A refused read releases here so that this command does not stay active waiting for a
            // result that will never come.
            if (bluetoothGatt.readCharacteristic(chrSystemID) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (chrSystemID != null && characteristic.getUuid().equals(chrSystemID.getUuid())) {
                // The parsed system ID is discarded because the callback interface has no method
                // for it; only what parseSystemID itself does takes effect before release.
                UT201BLECharacteristic.parseSystemID(characteristic);
                BleCommand.release();
            }
        }
    };

    // Characteristic : registration certification
    private final BleCommand commandRegistration = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrRegistration == null) {
                LogUtil.logError("skip readCharacteristic. ["
                        + (bluetoothGatt != null) + ","
                        + (chrRegistration != null) + "]");
                BleCommand.release();
                return;
            }
            // A refused read releases immediately; a started read releases in
            // onCharacteristicRead.
            if (bluetoothGatt.readCharacteristic(chrRegistration) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (chrRegistration != null && characteristic.getUuid().equals(chrRegistration.getUuid())) {
                // As with the system ID, the parsed value is discarded and no listener is told.
                // The command exists only to complete the read and release.
                UT201BLECharacteristic.parseRegistrationCertification(characteristic);
                BleCommand.release();
            }
        }
    };

}
