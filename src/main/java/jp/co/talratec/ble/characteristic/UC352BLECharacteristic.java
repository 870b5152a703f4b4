/*
 * Encodes commands for a weight scale and decodes the values it sends. parseWeightScaleType reads
 * the scale's feature word into static fields, and parseWeightScaleMeasurement then scales each
 * raw weight by the stored weight resolution, so the feature value must be parsed before any
 * measurement. The static fields are shared by every caller in the process, so the latest feature
 * parse applies to all later measurements. The setCommand methods resize the characteristic value
 * and write fixed or clock-derived bytes; the remaining parsers read device strings or battery
 * level and log them.
 */
package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.talratec.ble.device.UC352BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

public class UC352BLECharacteristic
{
    /**
     * Set from bits 0, 1 and 2 of the feature word by parseWeightScaleType.
     */
    private static Boolean isTimeStampSupported = false;
    private static Boolean isMultipleUsersSupported = false;
    private static Boolean isBMISupported = false;

    /**
     * Wraps the weight resolution number from the feature word; getRate turns it into kilograms
     * per raw unit for either unit.
     */
    private enum WeightResolutionType
    {
        b0000(0),
        b0001(1),
        b0010(2),
        b0011(3),
        b0100(4),
        b0101(5),
        b0110(6),
        b0111(7);
        private final int value;
        /**
         * Kilograms per pound, used to turn each lb step into kg.
         */
        private final double ratioToKg = 0.45359237;

        WeightResolutionType(final int newValue) {value=newValue;}
        public int getValue() {return value;}

        /**
         * Returns the weight step per raw unit, in kg. In kg mode the step runs from 0.5 down to
         * 0.005 kg. In lb mode it runs from 1 down to 0.01 lb, converted to kg. Value 0 (not
         * specified) returns the rate for the measurement's own step, 0.005 kg or 0.01 lb.
         */
        public double getRate(UnitType unitType) {

            // Any unit other than kg takes the lb branch. Value 0, like any unlisted value, falls
            // to default: 0.1 kg, or 0.2 lb, which is about 0.0907 kg.
            switch (unitType)
            {
                case kg:
                    switch (value)
                    {
                        case 1:return 0.5;      //0.5kg
                        case 2:return 0.2;      //0.2kg
                        case 3:return 0.1;      //0.1kg
                        case 4:return 0.05;     //0.05kg
                        case 5:return 0.02;     //0.02kg
                        case 6:return 0.01;     //0.01kg
                        case 7:return 0.005;    //0.005Kg
                        default:return 0.1;
                    }
                default:
                    switch (value)
                    {
                        case 1:return ratioToKg * 1.0D;
                        case 2:return ratioToKg * 0.5D;
                        case 3:return ratioToKg * 0.2D;
                        case 4:return ratioToKg * 0.1D;
                        case 5:return ratioToKg * 0.05D;
                        case 6:return ratioToKg * 0.02D;
                        case 7:return ratioToKg * 0.01D;
                        default:return ratioToKg * 0.2D;
                    }
            }
        }

        /**
         * Inputs 0 to 7 map to their own constant; anything else, such as 8 to 15 from the
         * four-bit field, maps to b0111.
         */
        public static WeightResolutionType getType(int value)
        {
            switch (value)
            {
                case 0:return b0000;
                case 1:return b0001;
                case 2:return b0010;
                case 3:return b0011;
                case 4:return b0100;
                case 5:return b0101;
                case 6:return b0110;
                case 7:return b0111;
            }
            return b0111;
        }
    }

    /**
     * Null until parseWeightScaleType runs; parseWeightScaleMeasurement calls getRate on it, which
     * throws NullPointerException if no feature value was parsed first.
     */
    private static WeightResolutionType weightResolution;

    private enum HeightResolutionType
    {
        m001(1),
        m0005(2),
        m0001(3),
        not(0);

        private final int value;

        HeightResolutionType(final int newValue) {value=newValue;}
        public int getValue() {return value;}

        /**
         * Metres per raw unit for values 1 to 3; not, and any other value, returns -1.
         */
        public double getRate() {
            switch (value)
            {
                case 1:return 0.01;
                case 2:return 0.005;
                case 3:return 0.001;
                default:return -1;
            }
        }

        public static HeightResolutionType getType(int value)
        {
            switch (value)
            {
                case 1: return m001;
                case 2: return m0005;
                case 3: return m0001;
                default:return not;
            }
        }
    }
    /**
     * Set from bits 7 to 9 of the feature word by parseWeightScaleType; the weight calculation
     * here does not use it.
     */
    private static HeightResolutionType heightResolution;


    private enum UnitType
    {
        kg,lb
    }

    /**
     * Three fixed bytes, 0x02 0x01 0x03; the other two fixed commands differ from it only in the
     * middle and last bytes.
     */
    public static boolean setCommandDisconnect(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        boolean result = characteristic.setValue(new byte[3])
                & characteristic.setValue(0x2, FORMAT_UINT8, 0)
                & characteristic.setValue(0x1, FORMAT_UINT8, 1)
                & characteristic.setValue(0x3, FORMAT_UINT8, 2);
        return result;
    }

    public static boolean setCommandDeleteAllMemory(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        boolean result = characteristic.setValue(new byte[3])
                & characteristic.setValue(0x2, FORMAT_UINT8, 0)
                & characteristic.setValue(0x1, FORMAT_UINT8, 1)
                & characteristic.setValue(0x12, FORMAT_UINT8, 2);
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

    /**
     * Same seven-byte layout as UA651BLECharacteristic.setCommandTimeData: year high byte, year
     * low byte, month 1 to 12, day, hour, minute, second, from the phone's local clock.
     */
    public static boolean setCommandTimeData(BluetoothGattCharacteristic characteristic)
    {
        LogUtil.logDebug();
        Date dt = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(dt);

        // The year goes high byte first, the reverse of what FORMAT_UINT16 would write.
        boolean result = characteristic.setValue(new byte[7])
                & characteristic.setValue((cal.get(GregorianCalendar.YEAR))>>8, FORMAT_UINT8, 0);
        LogUtil.logDebug("year " + result + " " + ((cal.get(GregorianCalendar.YEAR))>>8));
        result = result & characteristic.setValue((cal.get(GregorianCalendar.YEAR))&0xFF, FORMAT_UINT8, 1);
        LogUtil.logDebug("year " + result + " " + (cal.get(GregorianCalendar.YEAR)&0xFF));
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
     * The raw weight is the UINT16 at offsets 1 and 2. When bit 1 of the flag byte is set, a
     * timestamp follows at offsets 3 to 9, and bit 0 picks lb over kg.
     */
    public static void parseWeightScaleMeasurement(BluetoothGattCharacteristic characteristic, UC352BLEMeasurement.MeasurementCallback callback)
    {
        // 体重計のデータ
        int bitFlag = characteristic.getIntValue(FORMAT_UINT8, 0);
        Date recodingTime;

        if ((bitFlag & 2) == 2) {
            // 16bit Year
            int year = characteristic.getIntValue(FORMAT_UINT16, 3);
            // 8bit month
            int month = characteristic.getIntValue(FORMAT_UINT8, 5);
            // 8btt day
            int day = characteristic.getIntValue(FORMAT_UINT8, 6);
            // 8bit hour
            int hour = characteristic.getIntValue(FORMAT_UINT8, 7);
            // 8bit minute
            int minute = characteristic.getIntValue(FORMAT_UINT8, 8);
            // 8bit second
            int second = characteristic.getIntValue(FORMAT_UINT8, 9);

            // Month - 1 because GregorianCalendar counts months from 0; the year is used as sent
            // with no range check, and the time is built in the default time zone.
            GregorianCalendar calendar = new GregorianCalendar(year,month-1,day,hour,minute,second);
            recodingTime = new Date(calendar.getTimeInMillis());
        } else {
            // recording time is not present so return current time.
            recodingTime = new Date();
        }

        int preValue = characteristic.getIntValue(FORMAT_UINT16, 1);

        // 単位(0はkgで1はlb)
        UnitType unitType = ((bitFlag & 0x01) == 0x01) ? UnitType.lb : UnitType.kg;
        // The step comes from the shared field, so with resolution 3 a scale reporting in lb gets
        // 0.2 lb expressed in kg, about 0.0907.
        double ratio = weightResolution.getRate(unitType);

        LogUtil.logDebug("preValue:" + preValue+" unitType:" + unitType +" rate:"+ratio);

            UC352BLEMeasurement m = new UC352BLEMeasurement();
        // Weight is the raw value times the step, divided by 20. With resolution 3 in kg the step
        // is 0.1, so a raw 1400 gives 1400 * 0.1 / 20 = 7.0. A raw 0xFFFF is still scaled this
        // way, so the error flag must be checked before the weight is used.
        m.time = recodingTime;
            //20なのは0.05などの値の分解能で測定しているため
            m.weight = ((double) preValue * ratio) / 20.0;
            // 0xFFFFは測定失敗を示す
            m.isMeasurementError = (preValue == 0xFFFF) ? true : false;
            // Uses the same bit 1 test as the timestamp branch, so this flag says whether the time
            // came from the value or from the phone clock.
            m.isTimeStampPresent = ((bitFlag & 2) == 2) ? true : false;
        // Both flags are set to false here whatever the flag byte holds; nothing past offset 9 is
        // read.
        m.isUserIDPresent = false;
        m.isBMIAndHeightPresent = false;
            LogUtil.logDebug(m.toString());
            // 通知
            if(callback != null) {
            callback.addMeasurement(m);
            }
    }

    /**
     * Reads the feature word as a little-endian UINT16 at offset 0 and overwrites the static
     * fields with its bit fields.
     */
    public static void parseWeightScaleType(BluetoothGattCharacteristic characteristic)
    {
        int features = characteristic.getIntValue(FORMAT_UINT16, 0);

        isTimeStampSupported = ((features & 1) == 1) ? true : false;
        isMultipleUsersSupported = ((features & 2) == 2) ? true : false;
        isBMISupported = ((features & 4) == 4) ? true : false;
        // The feature word is never negative, so dividing by 8 and 128 shifts it right by 3 and 7:
        // bits 3 to 6 give the weight resolution and bits 7 to 9 the height resolution. For
        // example, features 0x0019 sets timestamp support and gives 25 / 8 = 3 for weight (0.1 kg
        // steps) and 0 for height, which maps to not.
        weightResolution = WeightResolutionType.getType((features / 8) & 15);
        heightResolution = HeightResolutionType.getType((features / 128) & 7);

        LogUtil.logDebug("isTimeStampSupported:"+isTimeStampSupported
        +" isMultipleUsersSupported:"+isMultipleUsersSupported
        +" isBMISupported:"+isBMISupported
        +" weightResolution:"+weightResolution
        +" heightResolution:"+heightResolution);
    }

    /**
     * Decodes the whole value from offset 0 as a string; the model, serial and revision parsers
     * below work the same way.
     */
    public static String parseManufactureName(BluetoothGattCharacteristic characteristic)
    {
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
        // One unsigned byte, 0 to 255, returned as read.
        int level = characteristic.getIntValue(FORMAT_UINT8, 0);
        LogUtil.logDebug(String.valueOf(level));
        return level;
    }
}
