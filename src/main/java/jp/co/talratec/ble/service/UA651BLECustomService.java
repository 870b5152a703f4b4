/*
 * Drives a vendor-specific GATT service through three commands. Discovery caches the one custom
 * characteristic; then a buffer-request command and a memory-clear command each write a command
 * value to that characteristic. Both write commands share bluetoothGatt and chrCustom with the
 * discovery callback, check them for null, and call release() on every path that ends their
 * request. The buffer request is registered before the clear, and a failed buffer write nulls
 * chrCustom, so the clear then skips.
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

public class UA651BLECustomService {
    // UUID
    private static final UUID UUID_CUSTOM_SERVICE = UUID.fromString("233bf000-5a34-1b6d-975c-000d5690abe4");
    private static final UUID UUID_CUSTOM_CHAR = UUID.fromString("233bf001-5a34-1b6d-975c-000d5690abe4");

    /**
     * Filled only by the discovery callback and then shared by both write commands.
     */
    private BluetoothGatt bluetoothGatt;

    //region Service

    //region commandServiceDiscoverd

    private BluetoothGattCharacteristic chrCustom;

    // サービス発見後のコマンド
    private BleCommand commandServiceDiscoverd = new BleCommand(){
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.logDebug();
            bluetoothGatt = gatt;
            BluetoothGattService service = bluetoothGatt.getService(UUID_CUSTOM_SERVICE);
            if (service == null) {
                LogUtil.logError("no custom service");
            } else {
                chrCustom = service.getCharacteristic(UUID_CUSTOM_CHAR);
            }
            // release() runs whether or not the service was found; if it was missing, chrCustom
            // stays null and both write commands skip.
            release();
        }

        @Override
        protected void execute() {
        }
    };

    //endregion

    //region commandMeasurementBuffer
    //　血圧値のバッファーを要求
    private BleCommand commandMeasurementBuffer = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrCustom == null) {
                LogUtil.logError("skip setCommandRequestBuffer [" + (bluetoothGatt != null) + "," + (chrCustom != null) + "]");
                release();
                return;
            }
            // setCommandRequestBuffer puts the request bytes into the characteristic value; the
            // result of the write arrives in onCharacteristicWrite.
            if (UA651BLECharacteristic.setCommandRequestBuffer(chrCustom) == false) {
                LogUtil.logError("failed to setCommandRequestBuffer");
                release();
                return;
            }
            if (bluetoothGatt.writeCharacteristic(chrCustom) == false) {
                LogUtil.logError("failed to writeCharacteristic");
                release();
                return;
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (chrCustom == null) { return; }
            // Both commands match the same UUID and keep no flag to tell their writes apart. A
            // failed write unsets chrCustom, so the memory clear is skipped and keeps the readings.
            if (chrCustom.getUuid().equals(characteristic.getUuid())){
                if (status != BluetoothGatt.GATT_SUCCESS) { chrCustom = null; }
                release();
            }
        }
    };

    //endregion

    //region commandClearMemory
    //　血圧値メモリークリア
    private BleCommand commandClearMemory = new BleCommand(){
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt == null || chrCustom == null) {
                LogUtil.logError("skip setCommandClearMemory [" + (bluetoothGatt != null) + "," + (chrCustom != null) + "]");
                release();
                return;
            }
            // setCommandClearMemory fills the characteristic value with the clear command; on a
            // false return nothing is written.
            if (UA651BLECharacteristic.setCommandClearMemory(chrCustom) == false) {
                LogUtil.logError("failed to setCommandClearMemory");
                release();
                return;
            }
            if (bluetoothGatt.writeCharacteristic(chrCustom) == false) {
                LogUtil.logError("failed to writeCharacteristic");
                release();
                return;
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            // No status check here: any write completion on the custom characteristic closes the
            // clear command.
            if (chrCustom == null) { return; }
            if (chrCustom.getUuid().equals(characteristic.getUuid())){
                release();
            }
        }
    };

    //endregion

    //endregion

    public UA651BLECustomService(UA651BLEDevice device){
        LogUtil.logDebug();
        // The discovery command comes first so chrCustom is set before the buffer request and the
        // memory clear run, in that order.
        device.addCommand(commandServiceDiscoverd);
        device.addAndPostCommand(commandMeasurementBuffer);
        device.addAndPostCommand(commandClearMemory);
    }
}
