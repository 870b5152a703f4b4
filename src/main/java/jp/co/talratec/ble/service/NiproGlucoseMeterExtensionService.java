/*
 * Works with one extension service of a glucose meter, keeping one object per Bluetooth device
 * address. It offers a command that reads six 16-bit values from one characteristic and one that
 * writes a two-byte record into another. initialize must run first to store the gatt and both
 * characteristics. setCallback supplies the receiver for the read, and setCategory must be called
 * before the writer executes because execute reads the category. Each command releases itself when
 * its request cannot be started or when the response for its own UUID arrives.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.NiproRemoteDeviceInformation;
import jp.co.talratec.ble.log.LogUtil;

/**
 * Glucose Meter Extension Service for Glucose Meter
 */
public class NiproGlucoseMeterExtensionService {

    // Glucose Meter Extension Service UUIDs / Characteristics
    private static final String GLUCOSE_EXTENSION_SERVICE_UUID = "7a1a0001-8d7f-1727-a23f-dedb5bf5df46";
    private static final String TARGET_GLUCOSE_CONCENTRATION_UUID = "7a1a0002-8d7f-1727-a23f-dedb5bf5df46";
    private static final String REMOTE_DEVICE_INFORMATION_UUID = "7a1a0003-8d7f-1727-a23f-dedb5bf5df46";
    private final static HashMap<String, NiproGlucoseMeterExtensionService> instances = new HashMap<>();
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrTargetConcentration;
    private BluetoothGattCharacteristic chrRemoteDeviceInfo;

    private ConcentrationCallback callback;
    /**
     * Source of the first byte written by remoteDeviceInformationWriter; it stays null until
     * setCategory is called.
     */
    private NiproRemoteDeviceInformation.Category category;

    /**
     * Final, like the writer, so the getter always hands out the same command object.
     */
    private final BleCommand targetGlucoseConcentrationReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            boolean judge = bluetoothGatt.readCharacteristic(chrTargetConcentration);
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
            if (targetUUID.equals(TARGET_GLUCOSE_CONCENTRATION_UUID)) {
                LogUtil.logDebug("onCharacteristicRead TARGET_GLUCOSE_CONCENTRATION_UUID");
                // getIntValue returns null when the offset runs past the value, and unboxing that
                // null into an int argument throws NullPointerException. With a 10-byte value, the
                // read at offset 10 fails, the callback is never called, the error is logged, and
                // release() below still runs.
                try {
                    if (callback != null) {
                        // FORMAT_UINT16 reads are little-endian, two bytes each at offsets 0, 2,
                        // 4, 6, 8 and 10, so the value needs at least 12 bytes; bytes 0x78 0x00 at
                        // offset 0 give 120 for the first argument.
                        callback.onConcentrationRead(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0),
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2),
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4),
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6),
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 8),
                                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 10));
                    }
                } catch (NullPointerException e){
                    LogUtil.logError("Exception:" + e.getMessage());
                }
                release();
            }
        }
    };

    private final BleCommand remoteDeviceInformationWriter = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // The value is first sized to two zero bytes, because setValue with a format and
            // offset writes into the existing array and does nothing when the offset falls outside
            // it.
            chrRemoteDeviceInfo.setValue(new byte[2]);
            // Byte 0 carries the category value as a signed byte and byte 1 is set to 1; a null
            // category, left when setCategory was never called, throws NullPointerException here.
            chrRemoteDeviceInfo.setValue(category.getValue(), BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            chrRemoteDeviceInfo.setValue(1, BluetoothGattCharacteristic.FORMAT_SINT8, 1);
            boolean judge = bluetoothGatt.writeCharacteristic(chrRemoteDeviceInfo);
            if (judge) {
                LogUtil.logDebug("writeCharacteristic success");
            } else {
                LogUtil.logError("failed to writeCharacteristic");
                release();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            String targetUUID = characteristic.getUuid().toString();
            // The write status is not examined; any reply for this characteristic ends the
            // command.
            if (targetUUID.equals(REMOTE_DEVICE_INFORMATION_UUID)) {
                LogUtil.logDebug();
                release();
            }
        }
    };

    private NiproGlucoseMeterExtensionService() {

    }

    public void initialize(BluetoothGatt gatt) {
        LogUtil.logDebug();

        this.bluetoothGatt = gatt;

        BluetoothGattService service = gatt.getService(UUID.fromString(GLUCOSE_EXTENSION_SERVICE_UUID));
        // As in the device information service, a missing service makes getService return null and
        // this line throw NullPointerException.
        this.chrTargetConcentration = service.getCharacteristic(UUID.fromString(TARGET_GLUCOSE_CONCENTRATION_UUID));
        this.chrRemoteDeviceInfo = service.getCharacteristic(UUID.fromString(REMOTE_DEVICE_INFORMATION_UUID));
    }

    public BleCommand getTargetGlucoseConcentrationReader() {
        return this.targetGlucoseConcentrationReader;
    }

    public BleCommand getRemoteDeviceInformationWriter() {
        return this.remoteDeviceInformationWriter;
    }

    public void setCallback(ConcentrationCallback callback) {
        this.callback = callback;
    }

    public void setCategory(NiproRemoteDeviceInformation.Category category) {
        // The log call dereferences the argument, so passing null throws before the field changes.
        LogUtil.logDebug(category.toString());
        this.category = category;
    }

    public static NiproGlucoseMeterExtensionService getInstance(BluetoothDevice device) {
        LogUtil.logDebug();
        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                return instances.get(device.getAddress());
            } else {
                NiproGlucoseMeterExtensionService service = new NiproGlucoseMeterExtensionService();
                instances.put(device.getAddress(), service);
                return service;
            }
        }
    }

    public interface ConcentrationCallback {
        /**
         * Receives the six 16-bit values read from the target glucose concentration characteristic, in order.
         */
        void onConcentrationRead(int The_day_before_yesterday_08, int The_day_before_yesterday_12, int The_day_before_yesterday_18,
                                 int Yesterday_08, int Yesterday_12, int Yesterday_18);
    }
}
