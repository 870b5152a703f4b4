/*
 * Reads six string characteristics of one device information service (manufacturer name, model,
 * serial number, and hardware, firmware and software revisions), keeping one object per Bluetooth
 * device address. initialize stores the gatt and looks up every characteristic; only after that
 * can the six BleCommand fields, handed out by their getters, run. Each command starts one read in
 * execute, and in onCharacteristicRead it passes the decoded string to the matching
 * DeviceInformationCallback method. It calls release() only when the response is for its own
 * characteristic. With no callback set, the read still completes and is released.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.log.LogUtil;

public class NiproDeviceInformationService {

    // Service UUIDs / Characteristics
    private static final String DEVICE_INFORMATION_SERVICE_UUID     = "8e5996e0-e42f-11e5-af97-0002a5d5c51b";
    private static final String MANUFACTURER_NAME_STRING_UUID       = "8e5996e1-e42f-11e5-af97-0002a5d5c51b";
    private static final String MODEL_NUMBER_STRING_UUID             = "8e5996e2-e42f-11e5-af97-0002a5d5c51b";
    private static final String SERIAL_NUMBER_STRING_UUID           = "8e5996e3-e42f-11e5-af97-0002a5d5c51b";
    private static final String HARDWARE_REVISION_STRING_UUID       = "8e5996e4-e42f-11e5-af97-0002a5d5c51b";
    private static final String FIRMWARE_REVISION_STRING_UUID       = "8e5996e5-e42f-11e5-af97-0002a5d5c51b";
    private static final String SOFTWARE_REVISION_STRING_UUID       = "8e5996e6-e42f-11e5-af97-0002a5d5c51b";

    /**
     * Keyed by device address and never cleared in this class, so one object, with its callback
     * and characteristics, is shared by every caller for that device.
     */
    private final static HashMap<String, NiproDeviceInformationService> instances = new HashMap<>();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrManufacturerName;
    private BluetoothGattCharacteristic chrModelNumber;
    private BluetoothGattCharacteristic chrSerialNumber;
    private BluetoothGattCharacteristic chrHardwareRevision;
    private BluetoothGattCharacteristic chrFirmwareRevision;
    private BluetoothGattCharacteristic chrSoftwareRevision;
    /**
     * Shared by all six commands; a null value skips delivery but not release().
     */
    private DeviceInformationCallback callback;

    // Command
    private BleCommand ManufacturerNameReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // readCharacteristic returns false when the request was not started, and then no read
            // callback follows, so the command is released at once. Failures here are logged as
            // errors, where the battery reader logs them at debug level.
            boolean judge = bluetoothGatt.readCharacteristic(chrManufacturerName);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Matching on UUID keeps this command from consuming a response meant for another
            // characteristic; a non-matching response leaves it unreleased.
            if (targetUUID.equals(MANUFACTURER_NAME_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead MANUFACTURER_NAME_STRING_UUID");

                if (NiproDeviceInformationService.this.callback != null) {
                    // getStringValue(0) turns the whole value, from offset 0 to its end, into one
                    // string.
                    NiproDeviceInformationService.this.callback.onManufacturerNameRead(characteristic.getStringValue(0));
                }
                // release() follows the callback call, so the callback has returned before the
                // command is released.
                release();
            }
        }
    };

    /**
     * Same read pattern for the model number, reported through onModelNumberRead.
     */
    private BleCommand ModelNumberReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrModelNumber);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Only a response carrying the model number UUID is delivered and releases this
            // command.
            if (targetUUID.equals(MODEL_NUMBER_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead MODEL_NUMBER_STRING_UUID");
                if (NiproDeviceInformationService.this.callback != null) {
                    NiproDeviceInformationService.this.callback.onModelNumberRead(characteristic.getStringValue(0));
                }

                release();
            }
        }
    };

    /**
     * Same read pattern for the serial number, reported through onSerialNumberRead.
     */
    private BleCommand SerialNumberReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrSerialNumber);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Only the serial number UUID is accepted; other responses leave this command waiting.
            if (targetUUID.equals(SERIAL_NUMBER_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead SERIAL_NUMBER_STRING_UUID");

                if (NiproDeviceInformationService.this.callback != null) {
                    NiproDeviceInformationService.this.callback.onSerialNumberRead(characteristic.getStringValue(0));
                }

                release();
            }
        }
    };

    /**
     * Same read pattern for the hardware revision, reported through onHardwareRevisionRead.
     */
    private BleCommand HardwareRevisionReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrHardwareRevision);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Only the hardware revision UUID delivers and releases.
            if (targetUUID.equals(HARDWARE_REVISION_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead HARDWARE_REVISION_STRING_UUID");

                if (NiproDeviceInformationService.this.callback != null) {
                    NiproDeviceInformationService.this.callback.onHardwareRevisionRead(characteristic.getStringValue(0));
                }

                release();
            }
        }
    };

    /**
     * Same read pattern for the firmware revision, reported through onFirmwareRevisionRead.
     */
    private BleCommand FirmwareRevisionReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrFirmwareRevision);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Only the firmware revision UUID delivers and releases.
            if (targetUUID.equals(FIRMWARE_REVISION_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead FIRMWARE_REVISION_STRING_UUID");

                if (NiproDeviceInformationService.this.callback != null) {
                    NiproDeviceInformationService.this.callback.onFirmwareRevisionRead(characteristic.getStringValue(0));
                }

                release();
            }
        }
    };

    /**
     * Same read pattern for the software revision, reported through onSoftwareRevisionRead.
     */
    private BleCommand SoftwareRevisionReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrSoftwareRevision);
            if (judge) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            String targetUUID = characteristic.getUuid().toString();
            // Only the software revision UUID delivers and releases.
            if (targetUUID.equals(SOFTWARE_REVISION_STRING_UUID)) {
                LogUtil.logDebug("onCharacteristicRead SOFTWARE_REVISION_STRING_UUID");

                if (NiproDeviceInformationService.this.callback != null) {
                    NiproDeviceInformationService.this.callback.onSoftwareRevisionRead(characteristic.getStringValue(0));
                }

                release();
            }
        }
    };

    private NiproDeviceInformationService() {
    }

    /**
     * If the device has no such service, getService returns null and the first getCharacteristic
     * call throws NullPointerException, with only bluetoothGatt updated by then.
     */
    public void initialize(BluetoothGatt gatt) {

        this.bluetoothGatt = gatt;

        BluetoothGattService service = gatt.getService(UUID.fromString(DEVICE_INFORMATION_SERVICE_UUID));

        // A characteristic missing from the service is stored as null, and the reader for it then
        // passes that null to readCharacteristic.
        this.chrManufacturerName = service.getCharacteristic(UUID.fromString(MANUFACTURER_NAME_STRING_UUID));
        this.chrModelNumber = service.getCharacteristic(UUID.fromString(MODEL_NUMBER_STRING_UUID));
        this.chrSerialNumber = service.getCharacteristic(UUID.fromString(SERIAL_NUMBER_STRING_UUID));
        this.chrHardwareRevision = service.getCharacteristic(UUID.fromString(HARDWARE_REVISION_STRING_UUID));
        this.chrFirmwareRevision = service.getCharacteristic(UUID.fromString(FIRMWARE_REVISION_STRING_UUID));
        this.chrSoftwareRevision = service.getCharacteristic(UUID.fromString(SOFTWARE_REVISION_STRING_UUID));
    }

    public BleCommand getManufacturerNameReader() {
        return this.ManufacturerNameReader;
    }

    public BleCommand getModelNumberReader() {
        return this.ModelNumberReader;
    }

    public BleCommand getSerialNumberReader() {
        return this.SerialNumberReader;
    }

    public BleCommand getHardwareRevisionReader() {
        return this.HardwareRevisionReader;
    }

    public BleCommand getFirmwareRevisionReader() {
        return this.FirmwareRevisionReader;
    }

    public BleCommand getSoftwareRevisionReader() {
        return this.SoftwareRevisionReader;
    }

    public void setCallback(DeviceInformationCallback callback) {
        this.callback = callback;
    }

    /**
     * Same lock-guarded lookup as the battery service: the first call for an address creates the
     * object and later calls return it.
     */
    public static NiproDeviceInformationService getInstance(BluetoothDevice device) {
        LogUtil.logDebug();
        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                return instances.get(device.getAddress());
            } else {
                NiproDeviceInformationService service = new NiproDeviceInformationService();
                instances.put(device.getAddress(), service);
                return service;
            }
        }
    }

    /**
     * Each method is called from the onCharacteristicRead of one reader command, with the string
     * decoded from that reader's characteristic.
     */
    public interface DeviceInformationCallback {
        void onManufacturerNameRead(String name);
        void onModelNumberRead(String number);
        void onSerialNumberRead(String number);
        void onHardwareRevisionRead(String revision);
        void onFirmwareRevisionRead(String revision);
        void onSoftwareRevisionRead(String revision);
    }
}
