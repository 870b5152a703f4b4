/*
 * Reads stored glucose records from a meter over BLE by wrapping each GATT step in its own
 * BleCommand: enabling notifications on the measurement and context characteristics, enabling
 * indications on the record access control point, reading the feature characteristic, asking for
 * the record count, and asking for records. getInstance keeps one object per device address,
 * initialize binds it to a connected gatt, and the getters hand the commands out to the caller.
 * Every command shares the gatt, the four characteristics, the operator and sequences, and the
 * callback. The control-point indications must be enabled before the count request, because that
 * request finishes only when an indication arrives.
 */
package jp.co.talratec.ble.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement;
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext;
import jp.co.talratec.ble.characteristic.NiproRecordAccessControlPoint;
import jp.co.talratec.ble.log.LogUtil;

public class NiproGlucoseMeterService {
    private static final String DESCRIPTOR_UUID =               "00002902-0000-1000-8000-00805f9b34fb";
    private static final String GLUCOSE_SERVICE_UUID =          "5d87a4a0-e42d-11e5-beef-0002a5d5c51b";
    private static final String GLUCOSE_MEASUREMENT_UUID =      "5d87a4a1-e42d-11e5-beef-0002a5d5c51b";
    private static final String GLUCOSE_MEASUREMENT_CONTEXT_UUID = "5d87a4a2-e42d-11e5-beef-0002a5d5c51b";
    private static final String RECORD_ACCESS_CONTROL_POINT_UUID = "5d87a4a3-e42d-11e5-beef-0002a5d5c51b";
    private static final String GLUCOSE_FEATURE_UUID =          "5d87a4a4-e42d-11e5-beef-0002a5d5c51b";
    /**
     * Keyed by BluetoothDevice address; this class never removes an entry, so the same object and
     * its state (operator, sequences, callback) is reused when the same device connects again.
     */
    private static final HashMap<String, NiproGlucoseMeterService> instances = new HashMap<String, NiproGlucoseMeterService>();

    private BluetoothGatt bluetoothGatt;

    /**
     * operator and sequences must be set before either reporter executes; both are passed
     * unchanged to NiproRecordAccessControlPoint to build the request bytes in chrRACP.
     */
    private NiproRecordAccessControlPoint.Operator operator;
    private int[] sequences;

    private BluetoothGattCharacteristic chrMeasurement;
    private BluetoothGattCharacteristic chrContext;
    private BluetoothGattCharacteristic chrRACP;
    private BluetoothGattCharacteristic chrFeature;

    /**
     * May stay null; each handler checks it before reporting, and the data is then dropped, though
     * the command is still released where it would be.
     */
    private StoreRecordsCallback storedRecordsCallback;

    /**
     * This class calls onNumberOfStoredRecords when the count response arrives, and the two report
     * methods once per measurement or context change event it receives.
     */
    public interface StoreRecordsCallback {
        void onReportNumberOfStoredRecords(int nRecords);
        void onReportMeasurement(NiproGlucoseMeasurement value);
        void onReportMeasurementContext(NiproGlucoseMeasurementContext glucoseMeasurementContext);

        void onNumberOfStoredRecords(int nRecords);
    }

    /**
     * Runs only after initialize has set bluetoothGatt and chrMeasurement; every path that cannot
     * expect an onDescriptorWrite releases the command itself, so it never waits for a callback
     * that will not come.
     */
    private BleCommand glucoseMeasurementDescriptorInitializer = new BleCommand() {
        /*
                Glucose Measurement
         */
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // setCharacteristicNotification only turns on local delivery on Android; the
            // descriptor write that follows is what asks the meter to send notifications.
            if (bluetoothGatt.setCharacteristicNotification(chrMeasurement, true)) {
                BluetoothGattDescriptor descriptor = chrMeasurement.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (bluetoothGatt.writeDescriptor(descriptor)) {
                        LogUtil.logDebug("writeDescriptor success");
                    } else {
                        LogUtil.logError("failed to writeDescriptor");
                        BleCommand.release();
                    }
                } else {
                    LogUtil.logError("descriptor is null");
                    BleCommand.release();
                }
            } else {
                LogUtil.logError("setCharacteristicNotification failed");
                BleCommand.release();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            // Descriptor writes for other characteristics are ignored here; the string comparison
            // works because UUID.toString yields lowercase hex and the constants are lowercase.
            if (descriptor.getCharacteristic().getUuid().toString().equals(GLUCOSE_MEASUREMENT_UUID)) {
                LogUtil.logDebug("onDescriptorWrite GLUCOSE_MEASUREMENT_UUID");
                // The command is released whatever the status is, so a rejected descriptor write
                // is only visible in the log.
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(GLUCOSE_MEASUREMENT_UUID)) {
                LogUtil.logDebug();
                if (storedRecordsCallback != null) {
                    // Each notified measurement is parsed and passed on at once; nothing is
                    // buffered, so records reach the callback in the order the meter sends them.
                    NiproGlucoseMeasurement measurement = new NiproGlucoseMeasurement(characteristic);
                    storedRecordsCallback.onReportMeasurement(measurement);
                }
            }
        }
    };

    /**
     * Same flow as the measurement initializer, applied to chrContext and reporting parsed
     * contexts through onReportMeasurementContext.
     */
    private BleCommand glucoseMeasurementContextDescriptorInitializer = new BleCommand() {
        /*
                Glucose Measurement Context
         */
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt.setCharacteristicNotification(chrContext, true)) {
                BluetoothGattDescriptor descriptor = chrContext.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (bluetoothGatt.writeDescriptor(descriptor)) {
                        LogUtil.logDebug("writeDescriptor success");
                    } else {
                        LogUtil.logError("failed to writeDescriptor");
                        BleCommand.release();
                    }
                } else {
                    LogUtil.logError("descriptor is null");
                    BleCommand.release();
                }
            } else {
                LogUtil.logError("set measurement context notification failed");
                BleCommand.release();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            if (descriptor.getCharacteristic().getUuid().toString().equals(GLUCOSE_MEASUREMENT_CONTEXT_UUID)) {
                LogUtil.logDebug("onDescriptorWrite GLUCOSE_MEASUREMENT_CONTEXT_UUID");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(GLUCOSE_MEASUREMENT_CONTEXT_UUID)) {
                LogUtil.logDebug();
                if (storedRecordsCallback != null) {
                    NiproGlucoseMeasurementContext context = new NiproGlucoseMeasurementContext(characteristic);
                    storedRecordsCallback.onReportMeasurementContext(context);
                }
            }
        }
    };

    /**
     * Unlike the two initializers above, this one writes the indication value, because the count
     * reporter receives its responses from the control point through onCharacteristicChanged.
     */
    private BleCommand recordAccessControlPointDescriptorInitializer = new BleCommand() {
        /*
                Record Access Control Point
         */
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt.setCharacteristicNotification(chrRACP, true)) {
                BluetoothGattDescriptor descriptor = chrRACP.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    if (bluetoothGatt.writeDescriptor(descriptor)) {
                        LogUtil.logDebug("writeDescriptor success");
                    } else {
                        LogUtil.logError("failed to writeDescriptor");
                        BleCommand.release();
                    }
                } else {
                    LogUtil.logError("descriptor is null");
                    BleCommand.release();
                }
            } else {
                LogUtil.logError("setCharacteristicNotification failed");
                BleCommand.release();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.logDebug();
            if (descriptor.getCharacteristic().getUuid().toString().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
                LogUtil.logError("onDescriptorWrite RECORD_ACCESS_CONTROL_POINT_UUID");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
                // Control-point responses are only logged here;
                // ReportNumberOfStoredRecordsReporter handles them.
                LogUtil.logDebug("recordAccessControlPointDescriptorInitializer.onCharacteristicChanged");
            }
        }
    };

    /**
     * Reads the feature characteristic only to complete the step; the value is not parsed or
     * stored here, and the command ends when the read callback for that UUID arrives, whatever its
     * status.
     */
    private BleCommand GlucoseFeatureReader = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            if (bluetoothGatt.readCharacteristic(chrFeature)) {
                LogUtil.logDebug("readCharacteristic success");
            } else {
                LogUtil.logError("failed to readCharacteristic");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(GLUCOSE_FEATURE_UUID)) {
                LogUtil.logDebug();
                BleCommand.release();
            }
        }
    };

    private BleCommand ReportNumberOfStoredRecordsReporter = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
            // The request value is written into chrRACP before the write, so operator and
            // sequences are read at execute time, not when the command was obtained.
            NiproRecordAccessControlPoint.setReportNumberOfStoredRecords(chrRACP, operator, sequences);
            if (bluetoothGatt.writeCharacteristic(chrRACP)) {
                LogUtil.logDebug("writeCharacteristic success");
            } else {
                LogUtil.logError("failed to writeCharacteristic");
                BleCommand.release();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
                LogUtil.logDebug();
                NiproRecordAccessControlPoint.getOpcode(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.logDebug();
            // The command is released when the number-of-records response, or a response code to
            // this request (e.g. an unsupported operator), arrives by indication, not on the write
            // acknowledgement.
            if (characteristic.getUuid().toString().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
                LogUtil.logDebug();

                // 5: Number of Stored Records Response
                if (NiproRecordAccessControlPoint.getOpcode(characteristic) == 5) {
                    // For example, a count response reporting 12 records passes 12 to
                    // onNumberOfStoredRecords before the command is released.
                    int n = NiproRecordAccessControlPoint.getNumberOfRecords(characteristic);
                    if (storedRecordsCallback != null) {
                        storedRecordsCallback.onNumberOfStoredRecords(n);
                    }
                    BleCommand.release();
                } else if (NiproRecordAccessControlPoint.getOpcode(characteristic) == 6
                        && characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2) == 4) {
                    // 6: Response Code; its operand starts with the request op code, here 4
                    BleCommand.release();
                }
            }
        }
    };

    private BleCommand StoredRecordReporter = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();

            // The sequences array is the one given to setSequences, so this changes the caller's
            // array in place. For example, {10} becomes {9}; a first value of 0 or below, or an
            // empty or null array, is left as is.
            if (sequences != null && sequences.length > 0 && sequences[0] > 0) {
                sequences[0] -= 1;
            }
            NiproRecordAccessControlPoint.setReportStoredRecords(chrRACP, operator, sequences);
            // The write is tried at most five times: four failures each sleep one second, and the
            // fifth failure releases the command. The caller's thread is blocked for up to about
            // four seconds.
            int retryCnt = 0;
            while (true) {
                if (bluetoothGatt.writeCharacteristic(chrRACP)) {
                    LogUtil.logDebug("writeCharacteristic success");
                    break;
                } else {
                    LogUtil.logError("failed to writeCharacteristic");
                    if (++retryCnt >= 5) {
                        // No acknowledgement will come to release the command.
                        BleCommand.release();
                        break;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop carries on and the next attempt
                        // follows at once.
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.logDebug();
            if (characteristic.getUuid().toString().equals(RECORD_ACCESS_CONTROL_POINT_UUID)) {
                LogUtil.logDebug();

                // 1: Report Stored Records
                if (NiproRecordAccessControlPoint.getOpcode(characteristic) == 1) {
                    // ブロックしない仕様であるため REPORT_STORED_RECORDS の成功有無は応答を待たない
                    BleCommand.release();
                }
            }
        }
    };

    private NiproGlucoseMeterService() {
    }

    // サービス接続
    public void initialize(BluetoothGatt bluetoothGatt) {
        LogUtil.logDebug();
        this.bluetoothGatt = bluetoothGatt;

        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(GLUCOSE_SERVICE_UUID));

        chrMeasurement = service.getCharacteristic(UUID.fromString(GLUCOSE_MEASUREMENT_UUID));
        chrContext = service.getCharacteristic(UUID.fromString(GLUCOSE_MEASUREMENT_CONTEXT_UUID));
        chrRACP = service.getCharacteristic(UUID.fromString(RECORD_ACCESS_CONTROL_POINT_UUID));
        chrFeature = service.getCharacteristic(UUID.fromString(GLUCOSE_FEATURE_UUID));
    }

    /*
     初期化コマンドを引き渡す
     */
    public BleCommand getGlucoseFeatureReader() {
        return GlucoseFeatureReader;
    }

    public BleCommand getRecordAccessControlPointDescriptorInitializer() {
        return recordAccessControlPointDescriptorInitializer;
    }

    public BleCommand getGlucoseMeasurementContextDescriptorInitializer() {
        return glucoseMeasurementContextDescriptorInitializer;
    }

    public BleCommand getGlucoseMeasurementDescriptorInitializer() {
        return glucoseMeasurementDescriptorInitializer;
    }

    /*
     コマンドを引き渡す
     */
    public BleCommand getReportNumberOfStoredRecordsReporter() {
        return ReportNumberOfStoredRecordsReporter;
    }

    public BleCommand getStoredRecordReporter() {
        return StoredRecordReporter;
    }

    // Opetator をセット
    public void setOperator(NiproRecordAccessControlPoint.Operator operator) {
        this.operator = operator;
    }

    /**
     * Stores the reference, not a copy; StoredRecordReporter changes its first element.
     */
    public void setSequences(int[] sequences) {
        this.sequences = sequences;
    }

    public void setStoredRecordsCallback(StoreRecordsCallback callback) {
        this.storedRecordsCallback = callback;
    }

    /**
     * Creating and storing a new instance happen under the lock on the map, so two threads asking
     * for the same address get the same object.
     */
    public static NiproGlucoseMeterService getInstance(BluetoothDevice device) {
        LogUtil.logDebug();
        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                return instances.get(device.getAddress());
            } else {
                NiproGlucoseMeterService instance = new NiproGlucoseMeterService();
                instances.put(device.getAddress(), instance);
                return instance;
            }
        }
    }

}
