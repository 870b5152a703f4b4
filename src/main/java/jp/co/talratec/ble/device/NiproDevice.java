/*
 * Manages one BLE glucose meter per Bluetooth address. It opens a GATT connection, and once
 * services are discovered it configures the battery, time, device information, meter extension and
 * glucose services and queues their read, write and report commands on a per-device command
 * handler. Connection events reach an anonymous listener command added by connect or
 * connectAndInitialize. A disconnect closes the client and hands the handler a task that calls
 * connect again with the last stored context and callbacks. Incoming records pass through a
 * wrapper callback that tracks the highest sequence number in a static field shared by every
 * instance, so later record requests ask only for newer records.
 */
package jp.co.talratec.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.BleCommandHandler;
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement;
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext;
import jp.co.talratec.ble.characteristic.NiproRecordAccessControlPoint;
import jp.co.talratec.ble.characteristic.NiproRemoteDeviceInformation;
import jp.co.talratec.ble.log.LogUtil;
import jp.co.talratec.ble.service.NiproBatteryService;
import jp.co.talratec.ble.service.NiproDeviceInformationService;
import jp.co.talratec.ble.service.NiproDeviceInformationService.DeviceInformationCallback;
import jp.co.talratec.ble.service.NiproGlucoseMeterExtensionService;
import jp.co.talratec.ble.service.NiproGlucoseMeterService;
import jp.co.talratec.ble.service.NiproTimeAndAlarmSettingService;

public class NiproDevice extends BleDevice
{
    public static final String DEVICE_NAME_PREFIX = "NIPRO";
    /**
     * Glucose values at or above 700 count as abnormally high in isAbnormalValueOfHigh, and values
     * at or below 10 count as abnormally low in isAbnormalValueOfLow.
     */
    private static final int BLOOD_SUGAR_LEVEL_HI_INT = 700;
    private static final int BLOOD_SUGAR_LEVEL_LO_INT = 10;

    /**
     * Singleton
     */
    private static final HashMap<String, NiproDevice> instances = new HashMap<>();

    /**
     * Bluetoothコマンドハンドラ
     */
    private final BleCommandHandler commandHandler = new BleCommandHandler();

    /**
     * The device and its service objects are fixed at construction, each service taken from its
     * own getInstance for this device. Each service is bound to the current GATT client again in
     * every onServicesDiscovered or execute step, because bluetoothGatt is replaced on each
     * connect.
     */
    private final BluetoothDevice bluetoothDevice;
    private final NiproBatteryService batteryService;
    private final NiproGlucoseMeterService glucoseMeterService;
    private final NiproDeviceInformationService deviceInformationService;
    private final NiproGlucoseMeterExtensionService glucoseMeterExtensionService;
    private final NiproTimeAndAlarmSettingService timeAndAlarmSettingService;
    /**
     * Current GATT client: null until the first connect, then replaced by every connect or
     * connectAndInitialize. readStoredRecords and readConcentration return false while it is null.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * The context and both caller callbacks are saved by each connect call so that disconnect can
     * reconnect with the same values; readStoredRecords also overwrites storeRecordsCallback.
     */
    private Context context;
    private DeviceInformationCallback deviceInformationCallback;
    private NiproGlucoseMeterService.StoreRecordsCallback storeRecordsCallback;

    /**
     * 自分の保存済みレコードシーケンス番号
     */
    private static int sequenceNumber = -1;

    /**
     * Wrapper registered with the glucose service. It logs each event and passes it on to the
     * caller's storeRecordsCallback only when one is set, so callers can swap or drop their
     * callback without registering again with the service.
     */
    private final NiproGlucoseMeterService.StoreRecordsCallback myStoreRecordsCallback = new NiproGlucoseMeterService.StoreRecordsCallback() {
        @Override
        public void onNumberOfStoredRecords(int number)
        {
            LogUtil.logDebug("" + number);
            if (storeRecordsCallback != null)
            {
                storeRecordsCallback.onNumberOfStoredRecords(number);
            }
        }

        @Override
        public void onReportNumberOfStoredRecords(int number)
        {
            LogUtil.logDebug("" + number);
            if (storeRecordsCallback != null)
            {
                storeRecordsCallback.onReportNumberOfStoredRecords(number);
            }
        }

        @Override
        public void onReportMeasurement(NiproGlucoseMeasurement measurement)
        {
            LogUtil.logDebug("" + measurement.getGlucoseConcentration());
            // Keeps the static sequence number at the highest value seen, whatever order records
            // arrive in. For example, records arriving as 5, 7, 6 leave it at 7, and the next
            // record request then asks for records from 8 onward.
            if (measurement.getSequenceNumber() > sequenceNumber)
            {
                sequenceNumber = measurement.getSequenceNumber();
            }

            if (storeRecordsCallback != null)
            {
                storeRecordsCallback.onReportMeasurement(measurement);
            }
        }

        @Override
        public void onReportMeasurementContext(NiproGlucoseMeasurementContext context)
        {
            LogUtil.logDebug("" + context.getSequenceNumber());
            if (storeRecordsCallback != null)
            {
                storeRecordsCallback.onReportMeasurementContext(context);
            }
        }
    };

    /**
     * Same pass-through for the six device information reads: log the value, then forward it to
     * the caller's callback if one is set. Only connectAndInitialize registers this wrapper with
     * the device information service.
     */
    private final DeviceInformationCallback myDeviceInformationCallback = new DeviceInformationCallback() {
        @Override
        public void onManufacturerNameRead(String manufacturerName)
        {
            LogUtil.logDebug(manufacturerName);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onManufacturerNameRead(manufacturerName);
            }
        }

        @Override
        public void onModelNumberRead(String modelNumber)
        {
            LogUtil.logDebug(modelNumber);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onModelNumberRead(modelNumber);
            }
        }

        @Override
        public void onSerialNumberRead(String serialNumber)
        {
            LogUtil.logDebug(serialNumber);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onSerialNumberRead(serialNumber);
            }
        }

        @Override
        public void onHardwareRevisionRead(String hardwareRevision)
        {
            LogUtil.logDebug(hardwareRevision);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onHardwareRevisionRead(hardwareRevision);
            }
        }

        @Override
        public void onFirmwareRevisionRead(String firmwareRevision)
        {
            LogUtil.logDebug(firmwareRevision);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onFirmwareRevisionRead(firmwareRevision);
            }
        }

        @Override
        public void onSoftwareRevisionRead(String softwareRevision)
        {
            LogUtil.logDebug(softwareRevision);
            if (deviceInformationCallback != null)
            {
                deviceInformationCallback.onSoftwareRevisionRead(softwareRevision);
            }
        }
    };

    /**
     * コンストラクタ
     *
     * @param bluetoothDevice デバイス
     */
    private NiproDevice(BluetoothDevice bluetoothDevice)
    {
        LogUtil.logDebug();

        // The constructor is private, so instances come only from getInstance, which caches one
        // per address.
        this.bluetoothDevice = bluetoothDevice;
        this.batteryService = NiproBatteryService.getInstance(bluetoothDevice);
        this.deviceInformationService = NiproDeviceInformationService.getInstance(bluetoothDevice);
        this.glucoseMeterService = NiproGlucoseMeterService.getInstance(bluetoothDevice);
        this.glucoseMeterExtensionService = NiproGlucoseMeterExtensionService.getInstance(bluetoothDevice);
        this.timeAndAlarmSettingService = NiproTimeAndAlarmSettingService.getInstance(bluetoothDevice);
    }

    /**
     * One preferences file holds a single device name, serial number and category for the whole
     * app, not one per device, so each save overwrites the previous value. apply() updates the
     * in-memory store at once and writes to disk in the background.
     */
    public static void saveDeviceName(Context context, String deviceName)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ble_device_name", deviceName);
        editor.apply();
    }

    public static String loadDeviceName(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        // Returns null when no name was ever saved; loadSerialNumber behaves the same for the
        // serial number.
        return preferences.getString("ble_device_name", null);
    }

    public static void saveSerialNumber(Context context, String serialNumber)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ble_device_serial_number", serialNumber);
        editor.apply();
    }

    public static String loadSerialNumber(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        return preferences.getString("ble_device_serial_number", null);
    }

    public static void saveDeviceCategory(Context context, NiproRemoteDeviceInformation.Category deviceCategory)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ble_device_category", deviceCategory.getValue());
        editor.apply();
    }

    public static NiproRemoteDeviceInformation.Category loadDeviceCategory(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        // When no category was stored, 255 is passed to Category.fromInt instead.
        return NiproRemoteDeviceInformation.Category.fromInt(preferences.getInt("ble_device_category", 255));
    }

    /**
     * シングルトンインスタンス取得
     *
     * @param bluetoothDevice デバイス
     *
     * @return シングルトンインスタンス
     */
    public static NiproDevice getInstance(BluetoothDevice bluetoothDevice)
    {
        LogUtil.logDebug();

        // Lookup and insertion happen under one lock on the map, so two threads asking for the
        // same address cannot create two instances. Because the key is the address, different
        // BluetoothDevice objects for the same meter share one instance.
        synchronized (instances)
        {
            if (instances.containsKey(bluetoothDevice.getAddress()))
            {
                LogUtil.logDebug("作成済み NiproDevice");
                return instances.get(bluetoothDevice.getAddress());
            }
            else
            {
                LogUtil.logDebug("新規作成 NiproDevice");
                final NiproDevice device = new NiproDevice(bluetoothDevice);
                instances.put(bluetoothDevice.getAddress(), device);
                return device;
            }
        }
    }

    /**
     * Overrides the sequence number shared by every instance. A value of 0 or below makes the next
     * record request ask for all records, while a positive n makes it ask for records from n + 1.
     */
    public static void setSequenceNumber(int sequenceNumber)
    {
        LogUtil.logDebug("setSequenceNumber " + sequenceNumber);
        NiproDevice.sequenceNumber = sequenceNumber;
    }

    /**
     * Clears the command handler of every cached device, including the listener command added by
     * connect, under the same lock that getInstance uses.
     */
    public static void cancelWaitConnect()
    {
        LogUtil.logDebug();

        synchronized (instances)
        {
            instances.forEach((address, device) -> {
                device.commandHandler.clear();
            });
        }
    }

    /**
     * 切断して再接続を待つ
     */
    private void disconnect()
    {
        LogUtil.logDebug();

        // When a client exists it is disconnected and closed first. The handler then gets a task
        // that calls connect with the last stored context and callbacks, so a reconnect always
        // runs connect's shorter setup, even when the session was started by connectAndInitialize.
        if (bluetoothGatt != null)
        {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }

        commandHandler.connectAfterCallback(() -> {
            connect(context, deviceInformationCallback, storeRecordsCallback);
        });
    }

    /**
     * 接続する
     *
     * @param callback コールバック
     *
     * @return 結果
     */
    public boolean connect(Context context, DeviceInformationCallback deviceInformationCallback, NiproGlucoseMeterService.StoreRecordsCallback callback)
    {
        LogUtil.logDebug();

        // Callbacks are stored before anything is queued so that a later disconnect can reconnect
        // with them.
        this.context = context;
        this.deviceInformationCallback = deviceInformationCallback;
        storeRecordsCallback = callback;

        // Resetting the command state and the handler drops what the previous session left behind,
        // so the listener added next is the one present for this connection's events.
        BleCommand.release();
        commandHandler.clear();

        // The listener does nothing in execute; it only overrides the connection state and service
        // discovery callbacks.
        commandHandler.addCommand(new BleCommand() {
            @Override
            protected void execute()
            {
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int state, int newState)
            {
                LogUtil.logDebug("onConnectionStateChange " + state + "->" + newState);
                // Branches on the new state only; the previous state is used just in the log line
                // above.
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        innerDeviceConnectionCallback.onConnect();
                        // Service discovery starts right after the connect notice, and its result
                        // arrives in onServicesDiscovered below; a false return is only logged.
                        if (gatt.discoverServices())
                        {
                            LogUtil.logDebug("discoverServices success");
                        }
                        else
                        {
                            LogUtil.logDebug("failed to discoverServices");
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // 切断
                        LogUtil.logDebug("STATE_DISCONNECTED");
                        // The client is closed and the reconnect task is handed over before the
                        // connection callback is told about the disconnect.
                        NiproDevice.this.disconnect();
                        innerDeviceConnectionCallback.onDisconnect();
                        break;
                    default:
                        LogUtil.logDebug("STATE_other");
                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                LogUtil.logDebug(String.valueOf(status));

                // Each service is bound to the bluetoothGatt field rather than the gatt argument;
                // the status value is only logged.
                batteryService.initialize(bluetoothGatt);
                batteryService.setBatteryLevelCallback(innerDeviceConnectionCallback);

                timeAndAlarmSettingService.initialize(bluetoothGatt);
                // The date is taken at the moment services are discovered; the current time writer
                // that uses this service is queued below.
                timeAndAlarmSettingService.setDate(new Date());

                glucoseMeterService.initialize(bluetoothGatt);
                glucoseMeterService.setStoredRecordsCallback(myStoreRecordsCallback);
                // Chooses the record request. With a stored sequence number of 41, the request is
                // GREATER_OR_EQUAL 42, so only newer records are asked for. With -1, the starting
                // value, or with 0, it asks for all records.
                if (sequenceNumber > 0)
                {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.GREATER_OR_EQUAL);
                    glucoseMeterService.setSequences(new int[]{sequenceNumber + 1});
                }
                else
                {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.ALL_RECORDS);
                }

                // The list order is the posting order: the battery and three glucose descriptor
                // initializers come first, then the battery read, the time write and the feature
                // read, and the record count and record reporters come last.
                final List<BleCommand> commands = Arrays.asList(batteryService.getBatteryLevelDescriptorInitializer(),
                        glucoseMeterService.getGlucoseMeasurementDescriptorInitializer(),
                        glucoseMeterService.getGlucoseMeasurementContextDescriptorInitializer(),
                        glucoseMeterService.getRecordAccessControlPointDescriptorInitializer(),
                        batteryService.getBatteryLevelReader(),
                        timeAndAlarmSettingService.getCurrentTimeWriter(),
                        glucoseMeterService.getGlucoseFeatureReader(),
                        glucoseMeterService.getReportNumberOfStoredRecordsReporter(),
                        glucoseMeterService.getStoredRecordReporter()
                );
                // A PostCommand built from this list and the handler's current commands is posted
                // ahead of the list, and then every command in the list is posted in order.
                commandHandler.postCommand(new BleCommand.PostCommand(commands, commandHandler.getCommands()));

                // コマンド追加
                for (BleCommand command : commands)
                {
                    commandHandler.postCommand(command);
                }
            }
        });

        // 接続 (an earlier client is closed first, so it stops reconnecting and frees its slot)
        if (bluetoothGatt != null)
        {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        // autoConnect is true, and commandHandler is the BluetoothGattCallback, so every GATT
        // event for this client goes through it. The return value is true whenever connectGatt
        // gave a client, which means only that the attempt started, not that the device is
        // connected.
        bluetoothGatt = bluetoothDevice.connectGatt(context, true, commandHandler);

        return (bluetoothGatt != null);
    }

    /**
     * 接続する→初期化する
     *
     * @param callback コールバック
     *
     * @return 結果
     */
    public boolean connectAndInitialize(Context context, NiproRemoteDeviceInformation.Category category,
                                        DeviceInformationCallback deviceInformationCallback,
                                        NiproGlucoseMeterService.StoreRecordsCallback callback)
    {
        LogUtil.logDebug();

        // Same flow as connect, plus the device information service with
        // myDeviceInformationCallback and the extension service with the given category. A
        // reconnect after a drop goes through connect, so these extra steps are not repeated then.
        this.context = context;
        this.deviceInformationCallback = deviceInformationCallback;
        storeRecordsCallback = callback;

        BleCommand.release();
        commandHandler.clear();

        commandHandler.addCommand(new BleCommand() {
            @Override
            protected void execute()
            {
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int state, int newState)
            {
                LogUtil.logDebug("onConnectionStateChange " + state + "->" + newState);
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        innerDeviceConnectionCallback.onConnect();
                        if (gatt.discoverServices())
                        {
                            LogUtil.logDebug("discoverServices success");
                        }
                        else
                        {
                            LogUtil.logDebug("failed to discoverServices");
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // 切断
                        LogUtil.logDebug("STATE_DISCONNECTED");
                        NiproDevice.this.disconnect();
                        innerDeviceConnectionCallback.onDisconnect();
                        break;
                    default:
                        LogUtil.logDebug("STATE_other");
                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                LogUtil.logDebug(String.valueOf(status));

                batteryService.initialize(bluetoothGatt);
                batteryService.setBatteryLevelCallback(innerDeviceConnectionCallback);

                deviceInformationService.initialize(bluetoothGatt);
                deviceInformationService.setCallback(myDeviceInformationCallback);

                glucoseMeterExtensionService.initialize(bluetoothGatt);
                // The category is set on the extension service before its remote device
                // information writer is queued below.
                glucoseMeterExtensionService.setCategory(category);

                timeAndAlarmSettingService.initialize(bluetoothGatt);
                timeAndAlarmSettingService.setDate(new Date());

                glucoseMeterService.initialize(bluetoothGatt);
                glucoseMeterService.setStoredRecordsCallback(myStoreRecordsCallback);
                if (sequenceNumber > 0)
                {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.GREATER_OR_EQUAL);
                    glucoseMeterService.setSequences(new int[]{sequenceNumber + 1});
                }
                else {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.ALL_RECORDS);
                }

                // Adds the six device information reads and the remote device information write
                // between the battery read and the time write; otherwise the order matches
                // connect.
                final List<BleCommand> commands = Arrays.asList(batteryService.getBatteryLevelDescriptorInitializer(),
                        glucoseMeterService.getGlucoseMeasurementDescriptorInitializer(),
                        glucoseMeterService.getGlucoseMeasurementContextDescriptorInitializer(),
                        glucoseMeterService.getRecordAccessControlPointDescriptorInitializer(),
                        batteryService.getBatteryLevelReader(),

                        deviceInformationService.getManufacturerNameReader(),
                        deviceInformationService.getModelNumberReader(),
                        deviceInformationService.getSerialNumberReader(),
                        deviceInformationService.getHardwareRevisionReader(),
                        deviceInformationService.getFirmwareRevisionReader(),
                        deviceInformationService.getSoftwareRevisionReader(),

                        glucoseMeterExtensionService.getRemoteDeviceInformationWriter(),

                        timeAndAlarmSettingService.getCurrentTimeWriter(),

                        glucoseMeterService.getGlucoseFeatureReader(),
                        glucoseMeterService.getReportNumberOfStoredRecordsReporter(),
                        glucoseMeterService.getStoredRecordReporter()
                );
                commandHandler.postCommand(new BleCommand.PostCommand(commands, commandHandler.getCommands()));

                // コマンド追加
                for (BleCommand command : commands)
                {
                    commandHandler.postCommand(command);
                }
            }
        });

        // 接続 (an earlier client is closed first, so it stops reconnecting and frees its slot)
        if (bluetoothGatt != null)
        {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        bluetoothGatt = bluetoothDevice.connectGatt(context, true, commandHandler);

        return (bluetoothGatt != null);
    }

    /**
     * 記録済みレコード取得
     */
    public boolean readStoredRecords(NiproGlucoseMeterService.StoreRecordsCallback callback)
    {
        LogUtil.logDebug();

        // Returns false without a client. A true result means only that the request was queued,
        // since records arrive later through the callback.
        if (bluetoothGatt == null)
        {
            return false;
        }

        storeRecordsCallback = callback;

        // Unlike readConcentration, the handler is not cleared, so this command runs after
        // whatever is already pending. Its execute binds the glucose service and posts the record
        // commands.
        commandHandler.postCommand(new BleCommand() {

            @Override
            protected void execute()
            {
                glucoseMeterService.initialize(bluetoothGatt);
                glucoseMeterService.setStoredRecordsCallback(myStoreRecordsCallback);
                if (sequenceNumber > 0)
                {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.GREATER_OR_EQUAL);
                    glucoseMeterService.setSequences(new int[]{sequenceNumber + 1});
                }
                else
                {
                    glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.ALL_RECORDS);
                }

                // Uses the same request choice as connect. The list ends with a
                // StoredRecordsAutoReceiver, which repeats the record requests when a later
                // service discovery reaches it.
                final List<BleCommand> commands = Arrays.asList(glucoseMeterService.getGlucoseMeasurementDescriptorInitializer(),
                        glucoseMeterService.getGlucoseMeasurementContextDescriptorInitializer(),
                        glucoseMeterService.getRecordAccessControlPointDescriptorInitializer(),

                        glucoseMeterService.getGlucoseFeatureReader(),
                        glucoseMeterService.getReportNumberOfStoredRecordsReporter(),
                        glucoseMeterService.getStoredRecordReporter(),

                        new StoredRecordsAutoReceiver(myStoreRecordsCallback)
                );
                commandHandler.postCommand(new BleCommand.PostCommand(commands, commandHandler.getCommands()));

                // コマンド追加
                for (BleCommand command : commands)
                {
                    commandHandler.postCommand(command);
                }

                // BleCommand.release() is called only after every command in the list has been
                // posted.
                BleCommand.release();
            }
        });

        return true;
    }

    /**
     * 血中血糖値読み込み
     */
    public boolean readConcentration(NiproGlucoseMeterExtensionService.ConcentrationCallback callback)
    {
        LogUtil.logDebug();

        if (bluetoothGatt == null) {
            return false;
        }

        // Unlike readStoredRecords, this clears the command state and handler first, as connect
        // does, before the concentration read is queued.
        BleCommand.release();
        commandHandler.clear();

        commandHandler.postCommand(new BleCommand() {

            @Override
            protected void execute()
            {
                glucoseMeterService.initialize(bluetoothGatt);
                glucoseMeterExtensionService.initialize(bluetoothGatt);
                // Results reach the caller through the callback set on the extension service, not
                // through the return value.
                glucoseMeterExtensionService.setCallback(callback);

                final List<BleCommand> commands = Collections.singletonList(glucoseMeterExtensionService.getTargetGlucoseConcentrationReader()
                );
                commandHandler.postCommand(new BleCommand.PostCommand(commands, commandHandler.getCommands()));

                // コマンド追加
                for (BleCommand command : commands)
                {
                    commandHandler.postCommand(command);
                }

                BleCommand.release();
            }
        });

        return (bluetoothGatt != null);
    }


    public static boolean isAbnormalValueOfHigh(int bloodSugarLevel)
    {
        // For example, 700 counts as high and 699 does not.
        return bloodSugarLevel >= BLOOD_SUGAR_LEVEL_HI_INT;
    }

    public static boolean isAbnormalValueOfLow(int bloodSugarLevel)
    {
        // For example, 10 counts as low and 11 does not.
        return bloodSugarLevel <= BLOOD_SUGAR_LEVEL_LO_INT;
    }

    /**
     * 記録済みレコード自動取得
     */
    private class StoredRecordsAutoReceiver extends BleCommand
    {
        /**
         * Being an inner class, the receiver uses this device's glucose service, its handler and
         * the static sequence number; its callback is fixed when it is created.
         */
        private final NiproGlucoseMeterService.StoreRecordsCallback storeRecordsCallback;

        StoredRecordsAutoReceiver(NiproGlucoseMeterService.StoreRecordsCallback callback)
        {
            this.storeRecordsCallback = callback;
        }

        @Override
        protected void execute()
        {
            // execute only calls release; the actual work happens in onServicesDiscovered.
            BleCommand.release();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            LogUtil.logDebug();

            // On each later service discovery it registers its own callback again and requests
            // records newer than the stored sequence number. For example, after record 7 it asks
            // for 8 onward. It does not call initialize here.
            glucoseMeterService.setStoredRecordsCallback(storeRecordsCallback);
            if (sequenceNumber > 0)
            {
                glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.GREATER_OR_EQUAL);
                glucoseMeterService.setSequences(new int[]{sequenceNumber + 1});
            }
            else
            {
                glucoseMeterService.setOperator(NiproRecordAccessControlPoint.Operator.ALL_RECORDS);
            }

            // Only the record count and record reporters are queued here; no descriptor
            // initializers are queued again.
            final List<BleCommand> commands = Arrays.asList(glucoseMeterService.getReportNumberOfStoredRecordsReporter(),
                    glucoseMeterService.getStoredRecordReporter()
            );
            commandHandler.postCommand(new PostCommand(commands, commandHandler.getCommands()));

            // コマンド追加
            for (BleCommand command : commands)
            {
                commandHandler.postCommand(command);
            }
        }
    }
}
