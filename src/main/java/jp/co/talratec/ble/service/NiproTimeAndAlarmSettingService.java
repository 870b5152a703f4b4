/*
 * Sets the clock of the same meter by writing a date to one characteristic of a vendor time
 * service. getInstance keeps one object per device address, initialize binds it to a connected
 * gatt and finds the characteristic, and setDate stores the value that currentTimeWriter sends
 * when it executes. The command ends when the write acknowledgement for that characteristic
 * arrives, or at once if nothing can be written.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.NiproDate;
import jp.co.talratec.ble.log.LogUtil;

public class NiproTimeAndAlarmSettingService {
    private static final String TIME_AND_ALARM_SETTING_SERVICE_UUID =   "87f60001-a469-1ef4-637f-78b96a6f358b";
    private static final String CURRENT_TIME_UUID =                     "87f60002-a469-1ef4-637f-78b96a6f358b";

    /**
     * Keyed by device address and never cleared in this class, so a stored date carries over to
     * later connections of the same device.
     */
    private static final HashMap<String, NiproTimeAndAlarmSettingService> instances = new HashMap<String, NiproTimeAndAlarmSettingService>();

    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic chrCurrentTime;
    private Date date;

    private BleCommand currentTimeWriter = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (date != null) {
                // Gives the characteristic a zeroed 7-byte value for NiproDate.setDate to fill in
                // from offset 0.
                chrCurrentTime.setValue(new byte[7]);
                // A failure is only logged; the write below still goes out with whatever bytes the
                // buffer holds.
                if (!NiproDate.setDate(chrCurrentTime, date, 0)) {
                    LogUtil.logError("failed to setDate");
                }

                if (bluetoothGatt.writeCharacteristic(chrCurrentTime)) {
                    LogUtil.logDebug("writeCharacteristic success");
                } else {
                    LogUtil.logError("failed to writeCharacteristic");
                    // When the write cannot start, no onCharacteristicWrite follows, so the
                    // command releases itself here.
                    BleCommand.release();
                }
            } else {
                LogUtil.logDebug("no date");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();

            if (characteristic.getUuid().toString().equals(CURRENT_TIME_UUID)) {
                // Released whatever the status is; writes to other characteristics are ignored.
                BleCommand.release();
            }
        }

    };

    private NiproTimeAndAlarmSettingService() {
    }

    // サービス接続
    public void initialize(BluetoothGatt bluetoothGatt) {
        LogUtil.logDebug();
        this.bluetoothGatt = bluetoothGatt;

        // サービス取得
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(TIME_AND_ALARM_SETTING_SERVICE_UUID));
        chrCurrentTime = service.getCharacteristic(UUID.fromString(CURRENT_TIME_UUID));
    }

    public BleCommand getCurrentTimeWriter() {
        return currentTimeWriter;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public static NiproTimeAndAlarmSettingService getInstance(BluetoothDevice device) {
        LogUtil.logDebug();

        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                return instances.get(device.getAddress());
            } else {
                NiproTimeAndAlarmSettingService instance = new NiproTimeAndAlarmSettingService();
                instances.put(device.getAddress(), instance);
                return instance;
            }
        }
    }
}
