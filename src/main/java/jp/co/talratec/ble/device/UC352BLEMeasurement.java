/*
 * Holds one scale reading as public, mutable fields, with flags that tell which optional parts the
 * scale reported, and MeasurementCallback passes each reading to a listener.
 */
package jp.co.talratec.ble.device;

import java.util.Date;

/**
 * 測定データ
 */
public class UC352BLEMeasurement {

    /**
     * 測定データコールバックインタフェース
     */
    public interface MeasurementCallback {

        /**
         * 測定結果追加通知
         *
         * @param measurement 測定結果
         */
        void addMeasurement(UC352BLEMeasurement measurement);
    }

    /**
     * タイムスタンプ
     */
    public Date time;
    /**
     * 体重値
     */
    public double weight = 0f;
    /**
     * 身長値
     */
    public double height = 0f;
    /**
     * 計測ステータス(true:エラーあり, false:エラーなし)
     */
    public boolean isMeasurementError = false;
    /**
     * タイムスタンプの有無(true:あり, false:なし)
     */
    public boolean isTimeStampPresent = false;
    /**
     * ユーザーIDの有無(true:あり, false:なし)
     */
    public boolean isUserIDPresent = false;
    /**
     * BMIと身長フィールドの有無
     */
    public boolean isBMIAndHeightPresent = false;

    /**
     * These three strings frame and split the toString output.
     */
    private static final String PREFIX = "{";
    private static final String POSTFIX = "}";
    private static final String SEPARATOR = ",";

    /**
     * 測定データを文字列(テキスト)に変換する。
     *
     * @return 測定データの文字列表現
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(PREFIX);
        // Time is printed only when the flag is set and a Date exists; otherwise it shows "no
        // time".
        if ((time != null) && isTimeStampPresent) {
            builder.append(time).append(SEPARATOR);
        } else {
            builder.append("no time").append(SEPARATOR);
        }
        // Example: weight 65.2, height 0, no error and no flags give "{no
        // time,65.2,0.0,false,false,false}"; height prints even when isBMIAndHeightPresent is
        // false.
        builder.append(weight).append(SEPARATOR);
        builder.append(height).append(SEPARATOR);
        builder.append(isMeasurementError).append(SEPARATOR);
        builder.append(isUserIDPresent).append(SEPARATOR);
        builder.append(isBMIAndHeightPresent);
        builder.append(POSTFIX);
        return builder.toString();
    }
}
