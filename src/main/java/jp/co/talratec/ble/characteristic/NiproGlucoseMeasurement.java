package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_SFLOAT;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

/**
 * One glucose measurement, decoded when it is created, so it stays valid after the characteristic
 * value changes. Byte 0 holds the flags, bytes 1-2 the sequence number, bytes 3-9 the base time;
 * the time offset (SINT16) and the concentration (SFLOAT) with its type and location byte follow
 * when their flags are set.
 */
public class NiproGlucoseMeasurement
{
    private static final int FLAG_TIME_OFFSET_PRESENT = 0x01;
    private static final int FLAG_CONCENTRATION_PRESENT = 0x02;

    private static final int OFFSET_FLAGS = 0;
    private static final int OFFSET_SEQUENCE_NUMBER = 1;
    private static final int OFFSET_BASE_TIME = 3;
    private static final int OFFSET_TIME_OFFSET = OFFSET_BASE_TIME + NiproDate.LENGTH;

    private final int sequenceNumber;
    private final Date baseTime;
    private final float glucoseConcentration;

    public NiproGlucoseMeasurement(BluetoothGattCharacteristic characteristic)
    {
        int flags = characteristic.getIntValue(FORMAT_UINT8, OFFSET_FLAGS);
        sequenceNumber = characteristic.getIntValue(FORMAT_UINT16, OFFSET_SEQUENCE_NUMBER);
        baseTime = NiproDate.getDate(characteristic, OFFSET_BASE_TIME);

        int offset = OFFSET_TIME_OFFSET;
        if ((flags & FLAG_TIME_OFFSET_PRESENT) != 0) {
            offset += 2;
        }
        // In kg/L as the meter sends it; 0 when the record has no concentration.
        if ((flags & FLAG_CONCENTRATION_PRESENT) != 0) {
            glucoseConcentration = characteristic.getFloatValue(FORMAT_SFLOAT, offset);
        } else {
            glucoseConcentration = 0;
        }
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public Date getBaseTime()
    {
        return baseTime;
    }

    public float getGlucoseConcentration()
    {
        return glucoseConcentration;
    }
}
