/*
 * Encodes commands for a blood pressure monitor and decodes the characteristic values it sends.
 * Each setCommand method resizes the characteristic value, writes fixed or clock-derived bytes and
 * reports whether every write succeeded; sending the characteristic is left to the caller. The
 * measurement parser turns one value into a UA651BLEMeasurement and hands it to the callback. The
 * other parsers read device strings, feature bits or battery level and log them. No state is kept
 * between calls.
 */
package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.talratec.ble.device.UA651BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

public class UA651BLECharacteristic
{
    /**
     * Three fixed bytes, 0x02 0x00 0xD6; the other two fixed commands here share the 0x02 0x00
     * prefix and differ only in the last byte.
     */
    public static boolean setCommandRequestMemorySize(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        boolean result = characteristic.setValue(new byte[3])
                & characteristic.setValue(0x2, FORMAT_UINT8, 0)
                & characteristic.setValue(0x0, FORMAT_UINT8, 1)
                & characteristic.setValue(0xD6, FORMAT_UINT8, 2);
        return result;
    }

    public static boolean setCommandRequestBuffer(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        boolean result = characteristic.setValue(new byte[3])
                & characteristic.setValue(0x2, FORMAT_UINT8, 0)
                & characteristic.setValue(0x0, FORMAT_UINT8, 1)
                & characteristic.setValue(0xE1, FORMAT_UINT8, 2);
        return result;
    }

    public static boolean setCommandClearMemory(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        boolean result = characteristic.setValue(new byte[3])
                & characteristic.setValue(0x2, FORMAT_UINT8, 0)
                & characteristic.setValue(0x0, FORMAT_UINT8, 1)
                & characteristic.setValue(0x12, FORMAT_UINT8, 2);
        return result;
    }

    /**
     * Writes the phone's current local time as seven bytes: year in two bytes, then month, day,
     * hour, minute and second. Each write is logged with the running result, so the first failing
     * byte shows in the log.
     */
    public static boolean setCommandTimeData(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        Date dt = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dt);

        // The year is split by hand, high byte at offset 0 and low byte at offset 1, the reverse
        // of the low-byte-first order FORMAT_UINT16 would write.
        boolean result = characteristic.setValue(new byte[7])
                & characteristic.setValue((cal.get(GregorianCalendar.YEAR))>>8, FORMAT_UINT8, 0);
        LogUtil.logDebug("year " + result + " " + ((cal.get(GregorianCalendar.YEAR))>>8));
        result = result & characteristic.setValue((cal.get(GregorianCalendar.YEAR))&0xFF, FORMAT_UINT8, 1);
        LogUtil.logDebug("year " + result + " " + (cal.get(GregorianCalendar.YEAR)&0xFF));
        // Calendar months count from 0, so 1 is added to send 1 to 12.
        result = result & characteristic.setValue((cal.get(GregorianCalendar.MONTH))+1, FORMAT_UINT8, 2);
        LogUtil.logDebug("month " + result + " " + (cal.get(GregorianCalendar.MONTH)+1));
        result = result & characteristic.setValue(cal.get(GregorianCalendar.DAY_OF_MONTH), FORMAT_UINT8, 3);
        LogUtil.logDebug("day " + result + " " + cal.get(GregorianCalendar.DAY_OF_MONTH));
        result = result & characteristic.setValue(cal.get(GregorianCalendar.HOUR_OF_DAY), FORMAT_UINT8, 4);
        LogUtil.logDebug("hour " + result + " " + cal.get(GregorianCalendar.HOUR_OF_DAY));
        result = result & characteristic.setValue(cal.get(GregorianCalendar.MINUTE), FORMAT_UINT8, 5);
        LogUtil.logDebug("minute " + result + " " + cal.get(GregorianCalendar.MINUTE));
        result = result & characteristic.setValue(cal.get(GregorianCalendar.SECOND), FORMAT_UINT8, 6);
        LogUtil.logDebug("second " + result + " " + cal.get(GregorianCalendar.SECOND));
        return result;
    }

    /**
     * Systolic, diastolic and mean are UINT16 at offsets 1, 3 and 5. When bit 1 of the flag byte
     * is set, a seven-byte timestamp fills offsets 7 to 13 and shifts pulse and the status word by
     * i = 7; otherwise pulse is at 7 and the status word at 9.
     */
    public static void parseBloodPressureMeasurement(BluetoothGattCharacteristic characteristic,UA651BLEMeasurement.MeasurementCallback callback)
    {
        // ユーザIDはとれない 8bit
        int bitFlag = characteristic.getIntValue(FORMAT_UINT8, 0);

        Date recodingTime;
        int i=0;
        int year;

        if ((bitFlag & 2) == 0) {
            // recording time is not present so return current time.
            recodingTime = new Date();
        } else  {
            // タイムスタンプ分(7byte)後ろのデータがずれる
            i = 7;
            // 16bit Year
            year = characteristic.getIntValue(FORMAT_UINT16, 7);
            // A year outside 2013 to 2255 is replaced by the current year while month, day and
            // time are kept.
            if(year < 2013 || 2255 < year ){
                // yearが間違っている
                LogUtil.logDebug("year is out of range");
                year = Calendar.getInstance().get(Calendar.YEAR);
            }

            // 8bit month
            int month = characteristic.getIntValue(FORMAT_UINT8, 9);
            // 8btt day
            int day = characteristic.getIntValue(FORMAT_UINT8, 10);
            // 8bit hour
            int hour = characteristic.getIntValue(FORMAT_UINT8, 11);
            // 8bit minute
            int minute = characteristic.getIntValue(FORMAT_UINT8, 12);
            // 8bit second
            int second = characteristic.getIntValue(FORMAT_UINT8, 13);

            // Months arrive as 1 to 12 and GregorianCalendar counts from 0, hence month - 1; the
            // time is built in the default time zone.
            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
            recodingTime = new Date(calendar.getTimeInMillis());
        }

        // 16bit preValue
        int systolic = characteristic.getIntValue(FORMAT_UINT16, 1);
        // 16bit preValue
        int diastolic = characteristic.getIntValue(FORMAT_UINT16, 3);
        // 16bit preValue
        int mean = characteristic.getIntValue(FORMAT_UINT16, 5);
        // 16bit preValue
        int pluse = characteristic.getIntValue(FORMAT_UINT16, 7 + i);
        // 16bit Flag
        int userFlag = characteristic.getIntValue(FORMAT_UINT16, 9 + i);

        // The measurement reaches the caller only through the callback; with a null callback it is
        // built, logged and dropped.
        UA651BLEMeasurement m = new UA651BLEMeasurement();
        m.time = recodingTime;
        // 最高血圧
        m.high = systolic;
        // 最低血圧
        m.low = diastolic;
        // 平均血圧
        m.mean = mean;
        // 脈拍
        m.pulse = pluse;
        // 不規則なデータの除外
        m.isDeletedIrregularData = (userFlag & 0x4) != 0 ? true : false;
        // Bit 2 of the status word sets isDeletedIrregularData, bits 3 and 4 select the pulse
        // range flag and bit 5 the position flag. For example, 0x2C sets bit 2 and gives (0x2C >>
        // 3) & 3 = 1 and (0x2C >> 5) & 1 = 1.
        m.rangeFlag = UA651BLEMeasurement.PulseRateRangeDetectionFlag.getFlag((userFlag >> 3) & 3);
        m.positionFlag = UA651BLEMeasurement.MeasurementPositionDetectionFlag.getFlag((userFlag >> 5) & 1);

        LogUtil.logDebug(m.toString());

        // 通知
        if( callback != null ) {
            callback.addMeasurement(m);
        }
    }

    /**
     * Masks each of the eight bits of the first byte in place, so a set bit prints as its weight,
     * not 1: a first byte of 0x05 logs "1 0 4 0 0 0 0 0 ". Nothing is returned or stored.
     */
    public static void parseBloodPressureFeature(BluetoothGattCharacteristic characteristic)
    {
        byte[] data = characteristic.getValue();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(data[0]&0x01).append(" ");
        stringBuffer.append(data[0]&0x02).append(" ");
        stringBuffer.append(data[0]&0x04).append(" ");
        stringBuffer.append(data[0]&0x08).append(" ");
        stringBuffer.append(data[0]&0x10).append(" ");
        stringBuffer.append(data[0]&0x20).append(" ");
        stringBuffer.append(data[0]&0x40).append(" ");
        stringBuffer.append(data[0]&0x80).append(" ");
        LogUtil.logDebug(stringBuffer.toString());
    }

    public static String parseManufactureName(BluetoothGattCharacteristic characteristic)
    {
        // Decodes the whole value from offset 0 as a string; the model, serial and revision
        // parsers below work the same way.
        String manufactureName = characteristic.getStringValue(0);
        LogUtil.logDebug(manufactureName);
        return manufactureName;
    }

    public static String parseModelNumber(BluetoothGattCharacteristic characteristic)
    {
        String name = characteristic.getStringValue(0);
        LogUtil.logDebug(name);
        return name;
    }

    public static String parseSerialNumber(BluetoothGattCharacteristic characteristic)
    {
        String serialNumber = characteristic.getStringValue(0);
        LogUtil.logDebug(serialNumber);
        return serialNumber;
    }

    public static String parseHardwareRevision(BluetoothGattCharacteristic characteristic)
    {
        String revision = characteristic.getStringValue(0);
        LogUtil.logDebug(revision);
        return revision;
    }

    public static String parseFirmwareRevision(BluetoothGattCharacteristic characteristic)
    {
        String revision = characteristic.getStringValue(0);
        LogUtil.logDebug(revision);
        return revision;
    }

    public static String parseSoftwareRevision(BluetoothGattCharacteristic characteristic)
    {
        String revision = characteristic.getStringValue(0);
        LogUtil.logDebug(revision);
        return revision;
    }

    /**
     * Logs the decoded string and returns nothing; parseRegistrationCertification does the same.
     */
    public static void parseSystemID(BluetoothGattCharacteristic characteristic)
    {
        String id = characteristic.getStringValue(0);
        LogUtil.logDebug(id);
    }

    public static void parseRegistrationCertification(BluetoothGattCharacteristic characteristic)
    {
        String certification = characteristic.getStringValue(0);
        LogUtil.logDebug(certification);
    }

    public static int parseBatteryLevel(BluetoothGattCharacteristic characteristic)
    {
        // One unsigned byte, 0 to 255, returned as read with no scaling.
        int level = characteristic.getIntValue(FORMAT_UINT8, 0);
        LogUtil.logDebug(String.valueOf(level));
        return level;
    }
}
