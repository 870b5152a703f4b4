/*
 * Static helpers that fill or decode the value of a Bluetooth GATT characteristic for a
 * thermometer link. The two builders reset the value to a zero buffer of fixed size, write single
 * unsigned bytes into it and return false if any write failed. They change only the local value,
 * so sending it is up to the caller. parseThermometerMeasurement turns flags, a scaled
 * temperature, an optional timestamp and a type byte into a UT201BLEMeasurement for the callback,
 * while the other parsers read a string or one byte from offset 0 and log it.
 */
package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.talratec.ble.device.UT201BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

public class UT201BLECharacteristic {

    /**
     * The &= lets every later write still run after a failure, so false tells that some byte was
     * not written but not which one.
     */
    public static boolean setCommandRequestBuffer(BluetoothGattCharacteristic characteristic) {
        LogUtil.logDebug();
        boolean ret = true;
        byte[] commandRequestBufferData = new byte[4];
        // Replacing the value with a 4-byte zero array sizes it so each write at offsets 0 to 3
        // fits; the offset form of setValue returns false when offset plus format size passes the
        // end of the current value.
        ret &= characteristic.setValue(commandRequestBufferData);
        // LLTリンクフレームヘッダ(3byte目固定）
        ret &= characteristic.setValue(0x03, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // SMT API時使用ServiceID
        ret &= characteristic.setValue(0x01, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        // ClassID
        ret &= characteristic.setValue(0xA6, BluetoothGattCharacteristic.FORMAT_UINT8,2);
        // サービスID
        ret &= characteristic.setValue(0x00, BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        return ret;
    }

    /**
     * Builds 7 bytes of local date and time in the default time zone: year in two bytes, then
     * month (Calendar counts from 0, hence the +1), day, hour 0 to 23, minute and second, one byte
     * each.
     */
    public static boolean setCommandTimeData(BluetoothGattCharacteristic characteristic){
        LogUtil.logDebug();
        boolean ret = true;
        Date date = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        byte[] dt = new byte[7];
        ret &= characteristic.setValue(dt);
        // High byte first: a year value of 0x1234 is sent as 0x12 here and 0x34 at offset 1.
        int val = cal.get(Calendar.YEAR) >>8;
        ret &= characteristic.setValue(val, BluetoothGattCharacteristic.FORMAT_UINT8,0);
        LogUtil.logDebug("year " + ret + " " + val);
        val = cal.get(Calendar.YEAR) & 0xff;
        ret &= characteristic.setValue(val, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        LogUtil.logDebug("year " + ret + " " + val);
        val = cal.get(Calendar.MONTH) + 1;
        ret &= characteristic.setValue(val, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        LogUtil.logDebug("month " + ret + " " + val);
        ret &= characteristic.setValue(cal.get(Calendar.DATE), BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        val = cal.get(Calendar.DATE);
        LogUtil.logDebug("day " + ret + " " + val);
        ret &= characteristic.setValue(cal.get(Calendar.HOUR_OF_DAY), BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        val = cal.get(Calendar.HOUR_OF_DAY);
        LogUtil.logDebug("hour " + ret + " " + val);
        ret &= characteristic.setValue(cal.get(Calendar.MINUTE), BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        val = cal.get(Calendar.MINUTE);
        LogUtil.logDebug("minute " + ret + " " + val);
        ret &= characteristic.setValue(cal.get(Calendar.SECOND), BluetoothGattCharacteristic.FORMAT_UINT8, 6);
        val = cal.get(Calendar.SECOND);
        LogUtil.logDebug("second " + ret + " " + val);
        return ret;
    }

    /**
     * Byte 0 holds the flags, bytes 1 and 2 the mantissa as an unsigned little-endian value, byte
     * 3 is used only in the error check and byte 4 is the exponent; with a null callback the
     * measurement is only logged.
     */
    public static void parseThermometerMeasurement(BluetoothGattCharacteristic characteristic, UT201BLEMeasurement.MeasurementCallback callback) {
        Date date;
        int byteIndex = 0;
        int flags;
        // 温度種別の位置（タイムスタンプ有りの場合は12）
        int flagIndex =5;
        flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, byteIndex);

        // Flag bit 0x02 marks a timestamp in bytes 5 to 11 (little-endian year, then month, day,
        // hour, minute, second), which moves the type byte to 12; without it the current time is
        // used.
        if((flags & 0x02) != 0) {
            flagIndex = 12;
            int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5);
            int month =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
            int day =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
            int hour =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
            int minutes =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
            int sec =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
            // The device month counts from 1 and the calendar month from 0; the fields are taken
            // as local time.
            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minutes, sec);
            date = new Date(calendar.getTimeInMillis());
        }else{
            date = new Date();
        }
        int mantissa = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        int reserve = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        int exponent = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, flagIndex);

        // 指数部は符号付き1byteのため256から引いて10のべき乗に変換する
        double results = mantissa / Math.pow(10.0, 256 - exponent);
        boolean isMeasurementError = false;

        // The temperature is still computed for this pattern (an exponent of 0 divides by 10 to
        // the 256th, giving almost 0), so callers must go by isMeasurementError, not the number.
        if(mantissa == 0xFFFF && reserve == 0xFF && exponent == 0)
        {
            isMeasurementError = true;
        }

        UT201BLEMeasurement m = new UT201BLEMeasurement();
        m.time = date;
        m.temperature = results;
        m.isMeasurementError = isMeasurementError;
        // Bit 0 picks the unit and bit 2 the type flag, each reduced to 0 or 1 before lookup.
        m.temperatureUnitFlag = UT201BLEMeasurement.TemperatureUnitFlag.getFlag(flags & 0x01);
        m.temperatureTypeFlag = UT201BLEMeasurement.TemperatureTypeFlag.getFlag((flags >> 2) & 0x01);
        m.temperatureType = UT201BLEMeasurement.TemperatureType.getFlag(type);
        LogUtil.logDebug(m.toString());
        if(callback != null) callback.addMeasurement(m);
    }

    /**
     * Only logs the bits of the first byte, masked but not shifted, so a set bit shows its weight
     * (1, 2, 4 up to 128) and a clear one shows 0; a value with no bytes makes data[0] throw.
     */
    public static void parseThermometerFeature(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        StringBuffer log = new StringBuffer();
        log.append(data[0] & 0x01).append(" ");
        log.append(data[0] & 0x02).append(" ");
        log.append(data[0] & 0x04).append(" ");
        log.append(data[0] & 0x08).append(" ");
        log.append(data[0] & 0x10).append(" ");
        log.append(data[0] & 0x20).append(" ");
        log.append(data[0] & 0x40).append(" ");
        log.append(data[0] & 0x80).append(" ");
        LogUtil.logDebug(log.toString());
    }

    /**
     * This and the five parsers below read the whole value from offset 0 as a string, log it and
     * return it.
     */
    public static String parseManufactureName(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }
    public static String parseModelNumber(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }

    public static String parseSerialNumber(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }

    public static String parseHardwareRevision(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }

    public static String parseFirmwareRevision(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }

    public static String parseSoftwareRevision(BluetoothGattCharacteristic characteristic) {
        String data = characteristic.getStringValue(0);
        LogUtil.logDebug(data);
        return data;
    }

    /**
     * This and parseRegistrationCertification only log the string and return nothing.
     */
    public static void parseSystemID(BluetoothGattCharacteristic characteristic) {
        LogUtil.logDebug(characteristic.getStringValue(0));
    }

    public static void parseRegistrationCertification(BluetoothGattCharacteristic characteristic) {
        LogUtil.logDebug(characteristic.getStringValue(0));
    }

    /**
     * One unsigned byte, so 0 to 255 comes back as sent, with no check against a percent range.
     */
    public static int parseBatteryLevel(BluetoothGattCharacteristic characteristic) {
        int data = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
        LogUtil.logDebug(String.valueOf(data));
        return data;
    }
}
