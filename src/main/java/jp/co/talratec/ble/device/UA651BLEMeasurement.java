/*
 * Holds one blood pressure reading, with pressures, pulse and detection flags, plus the callback
 * interface used to deliver readings. The two nested enums turn raw flag integers into named
 * constants, and toString builds a compact form for logging.
 */
package jp.co.talratec.ble.device;

import java.io.Serializable;
import java.util.Date;

/**
 * All fields are public and mutable with defaults, and the class is Serializable, so a whole
 * reading can be written with Java serialization.
 */
public class UA651BLEMeasurement implements Serializable {

    // 上の血圧
    public int high = 0;
    // 下の血圧
    public int low = 0;
    // 平均血圧
    public int mean = 0;
    // 脈拍
    public int pulse = 0;
    // 不規則データ削除フラグ
    // true 不規則データ削除済み false 不規則データ検出なし
    public boolean isDeletedIrregularData = false;
    // 脈拍範囲内検出フラグ
    public PulseRateRangeDetectionFlag rangeFlag = PulseRateRangeDetectionFlag.other;
    // 体動(測定位置)検出フラグ
    public MeasurementPositionDetectionFlag positionFlag = MeasurementPositionDetectionFlag.improperMeasurementPosition;

    public enum PulseRateRangeDetectionFlag {
        withInTheRange(0),              // 範囲内
        exceedsUpperLimit(1),           // 測定上限値以上
        lessThanLowerLimit(2),          // 測定下限値未満
        other(3);                       // その他

        private final int value;
        PulseRateRangeDetectionFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 2 to their constants and every other integer, including 3 and negatives, to
         * other. For example, getFlag(7) returns other.
         */
        public static PulseRateRangeDetectionFlag getFlag(int value) {
            switch (value) {
                case 0:
                    return withInTheRange;
                case 1:
                    return exceedsUpperLimit;
                case 2:
                    return lessThanLowerLimit;
                default :
                    return other;
            }
        }
    }

    public enum MeasurementPositionDetectionFlag {
        properMeasurementPosition(0),       // 適正な測定位置
        improperMeasurementPosition(1);     // 適正外の測定位置

        private final int value;
        MeasurementPositionDetectionFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 0 maps to properMeasurementPosition; any other value, for example 2, maps to
         * improperMeasurementPosition, which is also the field's default.
         */
        public static MeasurementPositionDetectionFlag getFlag(int value) {
            switch (value) {
                case 0:
                    return properMeasurementPosition;
                default :
                    return improperMeasurementPosition;
            }
        }
    }

    /**
     * Stays null unless the code that builds the reading sets it. toString leaves it out.
     */
    public Date time;

    /**
     * 血圧計のデータを受け取るためのコールバック
     */
    public interface MeasurementCallback {
        public void addMeasurement(final UA651BLEMeasurement measurement);
    }

    private static final String PREFIX = "{";
    private static final String POSTFIX = "}";
    private static final String SEPARATOR = ",";

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PREFIX);

        stringBuilder.append(high).append(SEPARATOR).append(low).append(SEPARATOR);
        stringBuilder.append(mean).append(SEPARATOR).append(pulse).append(SEPARATOR);
        stringBuilder.append(isDeletedIrregularData).append(SEPARATOR);
        stringBuilder.append(rangeFlag).append(SEPARATOR).append(positionFlag);

        stringBuilder.append(POSTFIX);
        return stringBuilder.toString();
    }
}
