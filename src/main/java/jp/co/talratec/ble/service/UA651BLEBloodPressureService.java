/*
 * Wires a blood pressure device's standard GATT service into a device's command list. One command
 * caches the service's characteristics once discovery completes, and four more are registered in
 * order: read the date-time, write a fresh date-time, enable indications on the measurement
 * characteristic, and read the feature characteristic. All commands share the gatt handle and the
 * characteristic fields that the discovery callback fills. Each later command checks those fields
 * for null, and calls release() at once when they are missing or its request cannot be started.
 * Incoming measurement indications are parsed and handed to the callback given to the constructor.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.UA651BLECharacteristic;
import jp.co.talratec.ble.device.UA651BLEDevice;
import jp.co.talratec.ble.device.UA651BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

public class UA651BLEBloodPressureService {
    // UUID
    private static final UUID UUID_BLOOD_PRESSURE_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    /**
     * These are the Bluetooth assigned numbers 0x2A35, 0x2A49 and 0x2A08 expanded on the base
     * UUID, like the 0x1810 service above; 0x2902 below is the Client Characteristic Configuration
     * descriptor that switches indications on.
     */
    private static final UUID UUID_BLOOD_PRESSURE_MEASUREMENT_CHAR = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BLOOD_PRESSURE_FEATURE_CHAR = UUID.fromString("00002a49-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_DATE_TIME_CHAR = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only by the discovery callback; every other command reads it and treats null as
     * discovery not yet done.
     */
    private BluetoothGatt bluetoothGatt;

    //region Service

    //region commandServiceDiscoverd

    private BluetoothGattCharacteristic chrBloodPressureFeature;
    /**
     * These stay null if the service or characteristic is absent, which makes the matching command
     * log and skip its request.
     */
    private BluetoothGattCharacteristic chrBloodPressureMeasurement;
    private BluetoothGattCharacteristic chrDateTime;

    // サービス発見後のコマンド
    private BleCommand commandServiceDiscoverd = new BleCommand(){
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            BluetoothGattService service = bluetoothGatt.getService(UUID_BLOOD_PRESSURE_SERVICE);
            // When the service is missing, the characteristic fields keep their previous values
            // (null on a first connection), so later commands skip.
            if (service == null) {
                LogUtil.logError("no blood pressure service");
                return;
            }
            chrBloodPressureMeasurement = service.getCharacteristic(UUID_BLOOD_PRESSURE_MEASUREMENT_CHAR);
            chrBloodPressureFeature = service.getCharacteristic(UUID_BLOOD_PRESSURE_FEATURE_CHAR);
            chrDateTime = service.getCharacteristic(UUID_DATE_TIME_CHAR);
        }

        // No request is sent here; the work happens in onServicesDiscovered.
        @Override
        protected void execute() {

        }
    };

    //endregion

    //region commandMeasurement
    //　血圧測定データ
    private BleCommand commandMeasurement = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrBloodPressureMeasurement == null) {
                LogUtil.logError("skip setCharacteristicNotification. [" + (bluetoothGatt != null) + "," + (chrBloodPressureMeasurement != null) + "]");
                release();
                return;
            }
            // Enabling notification locally only routes changes to this client; the peer starts
            // sending only after the descriptor write below.
            if (bluetoothGatt.setCharacteristicNotification(chrBloodPressureMeasurement, true) == false) {
                LogUtil.logError("failed to setCharacteristicNotification.");
                release();
                return;
            }

            BluetoothGattDescriptor descriptor = chrBloodPressureMeasurement.getDescriptor(DESCRIPTOR_UUID);
            if (descriptor == null) {
                LogUtil.logError("no descriptor");
                release();
                return;
            }

            // The descriptor gets the indication value rather than the notification value, and a
            // successful write leaves the command open until onDescriptorWrite.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if (bluetoothGatt.writeDescriptor(descriptor) == false) {
                LogUtil.logError("failed to writeDescriptor");
                release();
                return;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
            LogUtil.logDebug();
            if (chrBloodPressureMeasurement == null) { return; }
            // Only the descriptor belonging to the measurement characteristic closes the command,
            // so descriptor writes for other characteristics leave it open.
            if (chrBloodPressureMeasurement.getUuid().equals(descriptor.getCharacteristic().getUuid())){
                release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
            LogUtil.logDebug();
            if (chrBloodPressureMeasurement == null) { return; }
            // Changes from other characteristics are ignored; each measurement indication is
            // decoded and reported through measurementCallback.
            if (chrBloodPressureMeasurement.getUuid().equals(characteristic.getUuid())){
                UA651BLECharacteristic.parseBloodPressureMeasurement(characteristic, measurementCallback);
            }
        }

    };
    //endregion

    //region commandFeature
    private BleCommand commandFeature = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrBloodPressureFeature == null) {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrBloodPressureFeature != null) +"]");
                release();
                return;
            }
            // The value arrives in onCharacteristicRead, which parses it and closes the command.
            if (bluetoothGatt.readCharacteristic(chrBloodPressureFeature) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                release();
                return;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
            LogUtil.logDebug();
            if (chrBloodPressureFeature == null) { return; }
            // Reads of other characteristics, such as the date-time read, are ignored so this
            // command is not closed by a stray callback.
            if (chrBloodPressureFeature.getUuid().equals(characteristic.getUuid())){
                UA651BLECharacteristic.parseBloodPressureFeature(characteristic);
                release();
            }
        }
    };
    //endregion

    //region commandDateTimeWrite
    private boolean isRead = false;

    /**
     * isRead tells apart the two date-time commands, which both use chrDateTime: the read command
     * sets it true and this command sets it false, and each callback closes its command only when
     * the flag matches. For example, after the read sets true, a write callback for chrDateTime is
     * ignored until this command resets the flag.
     */
    private BleCommand commandDateTimeWrite = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrDateTime == null) {
                LogUtil.logError("skip writeCharacteristic. [" + (bluetoothGatt != null) + "," + (chrDateTime != null) + "]");
                release();
                return;
            }
            // setCommandTimeData fills the characteristic value; on a false return nothing is
            // written.
            if (UA651BLECharacteristic.setCommandTimeData(chrDateTime) == false) {
                LogUtil.logError("failed to setCommandTimeDate");
                release();
                return;
            }
            // Set before the write, so an early callback already sees it.
            isRead = false;
            if (bluetoothGatt.writeCharacteristic(chrDateTime) == false) {
                LogUtil.logError("failed to writeCharacteristic.");
                release();
                return;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (chrDateTime == null) { return; }
            if ((isRead == false) && (chrDateTime.getUuid().equals(characteristic.getUuid()))){
                release();
            }
        }
    };
    //endregion

    //region commandDateTimeRead
    private BleCommand commandDateTimeRead = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrDateTime == null) {
                LogUtil.logError("skip readCharacteristic. [" + (bluetoothGatt != null) + "," + (chrDateTime != null) +"]");
                release();
                return;
            }
            // Marks the shared characteristic as being read, so only this command's callback
            // reacts to the reply and the write command's callback stays quiet.
            isRead = true;
            if (bluetoothGatt.readCharacteristic(chrDateTime) == false) {
                LogUtil.logError("failed to readCharacteristic.");
                release();
                return;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status){
            LogUtil.logDebug();
            if (chrDateTime == null) { return; }
            if ((isRead == true) && (chrDateTime.getUuid().equals(characteristic.getUuid()))){
                release();
            }
        }
    };

    //endregion

    //endregion

    //　測定データコールバック
    private UA651BLEMeasurement.MeasurementCallback measurementCallback;

    /**
     * Registers the discovery command first, because every other command depends on its fields,
     * then the date-time read, the date-time write, the measurement indication and the feature
     * read, in that order.
     */
    public UA651BLEBloodPressureService(UA651BLEDevice device,
                                        final UA651BLEMeasurement.MeasurementCallback measurementCallback){
        LogUtil.logDebug();
        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandDateTimeRead);
        device.addAndPostCommand(commandDateTimeWrite);
        device.addAndPostCommand(commandMeasurement);
        device.addAndPostCommand(commandFeature);

        // measurementCallback is only read in onCharacteristicChanged, when a measurement is
        // parsed.
        this.measurementCallback = measurementCallback;
    }
}
