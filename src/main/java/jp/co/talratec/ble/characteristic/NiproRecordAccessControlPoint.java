/*
 * Builds and reads the byte values of a record access control point characteristic. Byte 0 holds
 * an op code, byte 1 an operator, and any operand starts at byte 2. The three public setters
 * differ only in the op code they pass to setValues, which sizes the value for the operator and
 * then writes each field in place. The getters read the same offsets back from a value the device
 * sent, so that value must already be in the characteristic.
 */
package jp.co.talratec.ble.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import jp.co.talratec.ble.log.LogUtil;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

public class NiproRecordAccessControlPoint
{
    // Op Code
    private static final int OFFSET_OPCODE = 0;
    /**
     * Op code numbers written at byte 0; fromInt maps any number not listed to NA.
     */
    private enum OpCode
    {
        NA(0),
        REPORT_STORED_RECORDS(1),
        DELETE_STORED_RECORDS(2),
        ABORT(3),
        REPORT_NUMBER_OF_STORED_RECORDS(4),
        NUMBER_OF_STORED_RECORDS_RESPONSE(5),
        RESPONSE_CODE(6);

        public final int value;

        OpCode(final int value)
        {
            this.value = value;
        }

        /**
         * Linear search over every constant; an unmatched value, such as 9, yields NA rather than
         * null, so callers must test for NA.
         */
        public static OpCode fromInt(final int value)
        {
            for (OpCode e : OpCode.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return NA;
        }
    }

    // Operator
    private static final int OFFSET_OPERATOR = 1;
    /**
     * Operator numbers written at byte 1; the operator also decides how long the written value is
     * and how many ints setValues reads from its varargs.
     */
    public enum Operator
    {
        NA(0),
        ALL_RECORDS(1),
        LESS_OR_EQUAL(2),
        GREATER_OR_EQUAL(3),
        WITHIN_RANGE(4),        // operandは2つ
        FIRST_RECORD(5),
        LAST_RECORD(6);

        public final int value;

        Operator(final int value)
        {
            this.value = value;
        }
    }

    // Operand
    private static final int OFFSET_OPERAND = OFFSET_OPERATOR + 1;


    // Response Op codes
    private enum ResponseCode
    {
        NA(0),
        SUCCESS(1),
        OPCODE_NOT_SUPPORTED(2),
        INVALID_OPERATOR(3),
        OPERATOR_NOT_SUPPORTED(4),
        INVALID_OPERAND(5),
        NO_RECORDS_FOUND(6),
        ABORT_UNSUCCESSFUL(7),
        PROCEDURE_NOT_COMPLETED(8),
        OPERAND_NOT_SUPPORTED(9);

        public final int mId;

        ResponseCode(final int id)
        {
            this.mId = id;
        }
    }



    // 計測データを参照する
    public static boolean setReportStoredRecords(BluetoothGattCharacteristic characteristic, Operator op, int... values)
    {
        return setValues(characteristic, OpCode.REPORT_STORED_RECORDS, op, values);
    }

    // 計測データの数を参照する
    public static boolean setReportNumberOfStoredRecords(BluetoothGattCharacteristic characteristic, Operator op, int... values)
    {
        return setValues(characteristic, OpCode.REPORT_NUMBER_OF_STORED_RECORDS, op, values);
    }

    // 計測データの数を参照した結果
    public static boolean setNumberOfStoredRecordsResponse(BluetoothGattCharacteristic characteristic, Operator op, int... values)
    {
        return setValues(characteristic, OpCode.NUMBER_OF_STORED_RECORDS_RESPONSE, op, values);
    }

    /**
     * Returns true only if every write reported success. The buffer is set first so that its
     * length fixes where the later offset writes land. The writes are joined with
     * non-short-circuit &, so each one still runs after an earlier one fails. Operators that need
     * operands return false and leave the value untouched when too few ints are passed; extra ints
     * are ignored.
     */
    private static boolean setValues(BluetoothGattCharacteristic characteristic, OpCode opCode, Operator op, int... values)
    {
        boolean result = false;

        switch (op) {
            case ALL_RECORDS:
                // Two bytes, op code then operator, with no operand.
                result = characteristic.setValue(new byte[OFFSET_OPERAND])
                        & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                        & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR);
                break;
            case LESS_OR_EQUAL:
                if (values != null && values.length >= 1) {
                    // Five bytes: a fixed byte 1 at offset 2, then values[0] as a little-endian
                    // UINT16 at offsets 3 and 4.
                    result = characteristic.setValue(new byte[OFFSET_OPERAND + 3])
                            & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                            & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR)
                            & characteristic.setValue(1, FORMAT_UINT8, OFFSET_OPERAND)
                            & characteristic.setValue(values[0], FORMAT_UINT16, OFFSET_OPERAND + 1);
                } else { return result; }
                break;
            case GREATER_OR_EQUAL:
                if (values != null && values.length >= 1) {
                    // Same layout as LESS_OR_EQUAL; for example, setReportStoredRecords(c,
                    // GREATER_OR_EQUAL, 300) gives 01 03 01 2C 01, since 300 is 0x012C written low
                    // byte first.
                    result = characteristic.setValue(new byte[OFFSET_OPERAND + 3])
                            & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                            & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR)
                            & characteristic.setValue(1, FORMAT_UINT8, OFFSET_OPERAND)
                            & characteristic.setValue(values[0], FORMAT_UINT16, OFFSET_OPERAND + 1);
                } else { return result; }
                break;
            case WITHIN_RANGE:
                if (values != null && values.length >= 2) {
                    // Seven bytes: the fixed byte 1, then values[0] at offset 3 and values[1] at
                    // offset 5, each a little-endian UINT16.
                    result = characteristic.setValue(new byte[OFFSET_OPERAND + 5])
                            & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                            & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR)
                            & characteristic.setValue(1, FORMAT_UINT8, OFFSET_OPERAND)
                            & characteristic.setValue(values[0], FORMAT_UINT16, OFFSET_OPERAND + 1)
                            & characteristic.setValue(values[1], FORMAT_UINT16, OFFSET_OPERAND + 3);
                } else { return result; }
                break;
            case FIRST_RECORD:
                result = characteristic.setValue(new byte[OFFSET_OPERAND])
                        & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                        & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR);
                break;
            case LAST_RECORD:
                result = characteristic.setValue(new byte[OFFSET_OPERAND])
                        & characteristic.setValue(opCode.value, FORMAT_UINT8, OFFSET_OPCODE)
                        & characteristic.setValue(op.value, FORMAT_UINT8, OFFSET_OPERATOR);
                break;
            // Reached for NA, which has no layout here; the characteristic keeps its old value and
            // false is returned.
            default:
                LogUtil.logError(String.format("unknown operator %d", op.value));
                return result;
        }

        return result;
    }

    /**
     * Reads byte 0 as an unsigned value from 0 to 255; it is not mapped through OpCode.
     */
    public static int getOpcode(BluetoothGattCharacteristic characteristic)
    {
        return characteristic.getIntValue(FORMAT_UINT8, OFFSET_OPCODE);
    }

    public static int getOperator(BluetoothGattCharacteristic characteristic)
    {
        return characteristic.getIntValue(FORMAT_UINT8, OFFSET_OPERATOR);
    }

    // シーケンス番号の取得(2は固定？)
    public static int getSequenceNumber(BluetoothGattCharacteristic characteristic)
    {
        // Reads only the single byte at offset 2, the same place getNumberOfRecords reads two
        // bytes from.
        return characteristic.getIntValue(FORMAT_UINT8, OFFSET_OPERAND);
    }

    public static int getNumberOfRecords(BluetoothGattCharacteristic characteristic)
    {
        // Reads offsets 2 and 3 as a little-endian UINT16, so a response holding 0x0A 0x00 there
        // gives 10 records.
        return characteristic.getIntValue(FORMAT_UINT16, OFFSET_OPERAND);
    }
}
