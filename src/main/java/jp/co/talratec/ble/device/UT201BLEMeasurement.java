/*
 * Holds one body-temperature reading, with enums that turn raw integer flags into named values and
 * a callback type through which readings are delivered. toString gives a compact one-line form,
 * which the device class logs for each measurement.
 */
package jp.co.talratec.ble.device;

import java.io.Serializable;
import java.util.Date;

public class UT201BLEMeasurement implements Serializable {
    private static final String PREFIX = "{";
    private static final String SEPARATOR = ",";
    private static final String POSTFIX = "}";

    /**
     * getFlag maps 0 to celsius and every other value to fahrenheit; for example, getFlag(2) gives
     * fahrenheit.
     */
    public enum TemperatureUnitFlag {
        celsius(0),
        fahrenheit(1),
        ;
        private final int value;

        TemperatureUnitFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TemperatureUnitFlag getFlag(int flag) {
            switch (flag) {
                case 0:
                    return celsius;
                default:
                    return fahrenheit;
            }
        }
    }

    /**
     * Same shape as the unit flag: 0 maps to notPresent and any other value maps to present.
     */
    public enum TemperatureTypeFlag {
        notPresent(0),
        present(1),
        ;
        private final int value;

        TemperatureTypeFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TemperatureTypeFlag getFlag(int flag) {
            switch (flag) {
                case 0:
                    return notPresent;
                default:
                    return present;
            }
        }
    }

    /**
     * As with the other flags, only 0 gives notPresent; negative or larger values all map to
     * present.
     */
    public enum TimeStampFlag {
        notPresent(0),
        present(1),
        ;
        private final int value;

        TimeStampFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TimeStampFlag getFlag(int flag) {
            switch (flag) {
                case 0:
                    return notPresent;
                default:
                    return present;
            }
        }
    }

    /**
     * Values 2 to 9 map to their own constants; 1 and every value outside 2 to 9, such as 0 or 12,
     * fall through the default branch to ArmPit.
     */
    public enum TemperatureType {
        ArmPit(1),
        Body(2),
        Ear(3),
        Finger(4),
        GastrointestinalTract(5),
        Mouth(6),
        Rectum(7),
        Toe(8),
        Tympanum(9),
        ;
        private final int value;

        TemperatureType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TemperatureType getFlag(int flag) {
            switch (flag) {
                case 2:
                    return Body;
                case 3:
                    return Ear;
                case 4:
                    return Finger;
                case 5:
                    return GastrointestinalTract;
                case 6:
                    return Mouth;
                case 7:
                    return Rectum;
                case 8:
                    return Toe;
                case 9:
                    return Tympanum;
                default:
                    return ArmPit;
            }
        }
    }

    /**
     * Fields are public; they start at temperature 0, no error, celsius, present flags and ArmPit,
     * and time stays null until it is set.
     */
    public Date time;
    public double temperature = 0;
    public boolean isMeasurementError = false;
    public TemperatureUnitFlag temperatureUnitFlag = TemperatureUnitFlag.celsius;
    public TemperatureTypeFlag temperatureTypeFlag = TemperatureTypeFlag.present;
    public TimeStampFlag timeStampFlag = TimeStampFlag.present;
    public TemperatureType temperatureType = TemperatureType.ArmPit;

    /**
     * Implemented by callers to receive each reading as it is produced.
     */
    public interface MeasurementCallback {
        void addMeasurement(UT201BLEMeasurement measurement);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(PREFIX);
        // The time is printed only when it is set and the time-stamp flag is not notPresent;
        // otherwise "no time" takes its place, giving for example {no
        // time,36.5,false,celsius,present,ArmPit}.
        if (time != null && timeStampFlag !=TimeStampFlag.notPresent) {
            // Date's default string form depends on the default time zone, so the same reading can
            // print differently on different devices.
            builder.append(time).append(SEPARATOR);
        }else{
            builder.append("no time").append(SEPARATOR);
        }
        builder.append(temperature).append(SEPARATOR).append(isMeasurementError).append(SEPARATOR);
        builder.append(temperatureUnitFlag).append(SEPARATOR).append(temperatureTypeFlag);
        builder.append(SEPARATOR).append(temperatureType);
        builder.append(POSTFIX);
        return builder.toString();
    }
}
