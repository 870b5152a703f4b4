/*
 * Converts between java.util.Date and the meter's 7-byte date-time inside a BLE characteristic
 * value: setDate writes the six fields at an offset, and getDate reads them back into a Date. Both
 * go through GregorianCalendar in the default time zone, so a round trip keeps the second but
 * drops the milliseconds.
 */
package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;
import java.util.GregorianCalendar;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

/**
 * The 7-byte date-time used by the meter: year (UINT16, little-endian), month (1-12), day, hour,
 * minute and second, one byte each, in the default time zone.
 */
public class NiproDate
{
    /**
     * Callers use it to place the field that follows the date, as NiproGlucoseMeasurement does for
     * its time offset.
     */
    public static final int LENGTH = 7;

    /**
     * Offset writes only fill bytes that already exist, so the value must hold offset + 7 bytes.
     */
    public static boolean setDate(BluetoothGattCharacteristic characteristic, Date date, int offset)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        // The non-short-circuit & runs all six writes even after one fails, and the result is true
        // only if every write succeeded. For example, year 2024 (0x07E8) is stored at offset as E8
        // 07.
        return characteristic.setValue(cal.get(GregorianCalendar.YEAR), FORMAT_UINT16, offset)
                & characteristic.setValue(cal.get(GregorianCalendar.MONTH) + 1, FORMAT_UINT8, offset + 2)
                & characteristic.setValue(cal.get(GregorianCalendar.DAY_OF_MONTH), FORMAT_UINT8, offset + 3)
                & characteristic.setValue(cal.get(GregorianCalendar.HOUR_OF_DAY), FORMAT_UINT8, offset + 4)
                & characteristic.setValue(cal.get(GregorianCalendar.MINUTE), FORMAT_UINT8, offset + 5)
                & characteristic.setValue(cal.get(GregorianCalendar.SECOND), FORMAT_UINT8, offset + 6);
    }

    public static Date getDate(BluetoothGattCharacteristic characteristic, int offset)
    {
        int year = characteristic.getIntValue(FORMAT_UINT16, offset);
        int month = characteristic.getIntValue(FORMAT_UINT8, offset + 2);
        int day = characteristic.getIntValue(FORMAT_UINT8, offset + 3);
        int hour = characteristic.getIntValue(FORMAT_UINT8, offset + 4);
        int minute = characteristic.getIntValue(FORMAT_UINT8, offset + 5);
        int second = characteristic.getIntValue(FORMAT_UINT8, offset + 6);

        // Calendar months count from 0, so a month byte of 12 becomes month 11, December.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        return new Date(calendar.getTimeInMillis());
    }
}
