/*
 * Plain holder for a scanned BLE device: public, mutable fields with null or zero defaults, plus
 * string keys for stored device names, category and serial numbers.
 */
package jp.co.talratec.ble;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

public class BleDeviceInfo {
    public static final String BLE_BLOOD_PRESSURE_DEVICE_NAME = "ble_blood_pressure_device_name";
    public static final String BLE_BODY_TEMPERATURE_DEVICE_NAME = "ble_body_temperature_device_name";
    public static final String BLE_BODY_WEIGHT_DEVICE_NAME = "ble_body_weight_device_name";
    public static final String BLE_DEVICE_CATEGORY = "ble_device_category";
    /**
     * Same value as the preferences file name BleAccessSupport uses for its flag.
     */
    public static final String BLE_DEVICE_INFO = "ble_device_info";
    public static final String BLE_DEVICE_NAME = "ble_device_name";
    public static final String BLE_DEVICE_SERIAL_NUMBER = "ble_device_serial_number";
    public static final String BLE_DEVICE_SERIAL_NUMBER_BLOOD_PRESSURE = "ble_device_serial_number_blood_pressure";
    public static final String BLE_DEVICE_SERIAL_NUMBER_BODY_TEMPERATURE = "ble_device_serial_number_body_temperature";
    public static final String BLE_DEVICE_SERIAL_NUMBER_BODY_WEIGHT = "ble_device_serial_number_body_weight";
    private static final String TAG = "jp.co.talratec.ble.BleDeviceInfo";
    /**
     * No constructor fills any field, so each stays null or zero until assigned.
     */
    public BluetoothDevice bluetoothDevice = null;
    /**
     * Zero until set, which is the same as an unset reading.
     */
    public int receivedSignalStrength = 0;
    public String uuid = null;
    public String major = null;
    public String minor = null;
    public Date received_time = null;
    public String name = null;
}
