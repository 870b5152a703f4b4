package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

/**
 * The context sent after a measurement with the same sequence number. Byte 0 holds the flags and
 * bytes 1-2 the sequence number; the extended flags byte, the carbohydrate ID and value (3 bytes)
 * and the meal byte follow when their flags are set.
 */
public class NiproGlucoseMeasurementContext
{
    private static final int FLAG_CARBOHYDRATE_PRESENT = 0x01;
    private static final int FLAG_MEAL_PRESENT = 0x02;
    private static final int FLAG_EXTENDED_FLAGS_PRESENT = 0x80;

    private static final int OFFSET_FLAGS = 0;
    private static final int OFFSET_SEQUENCE_NUMBER = 1;
    private static final int OFFSET_OPTIONS = 3;

    /**
     * An absent or unknown meal maps to NA.
     */
    public enum Meal
    {
        NA(0),
        PREPRANDIAL(1),
        POSTPRANDIAL(2),
        FASTING(3),
        CASUAL(4),
        BEDTIME(5);

        public final int value;

        Meal(final int value)
        {
            this.value = value;
        }

        public static Meal fromInt(final int value)
        {
            for (Meal e : Meal.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return NA;
        }
    }

    private final int sequenceNumber;
    private final Meal meal;

    public NiproGlucoseMeasurementContext(BluetoothGattCharacteristic characteristic)
    {
        int flags = characteristic.getIntValue(FORMAT_UINT8, OFFSET_FLAGS);
        sequenceNumber = characteristic.getIntValue(FORMAT_UINT16, OFFSET_SEQUENCE_NUMBER);

        int offset = OFFSET_OPTIONS;
        if ((flags & FLAG_EXTENDED_FLAGS_PRESENT) != 0) {
            offset += 1;
        }
        if ((flags & FLAG_CARBOHYDRATE_PRESENT) != 0) {
            offset += 3;
        }
        if ((flags & FLAG_MEAL_PRESENT) != 0) {
            meal = Meal.fromInt(characteristic.getIntValue(FORMAT_UINT8, offset));
        } else {
            meal = Meal.NA;
        }
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public Meal getMeal()
    {
        return meal;
    }
}
