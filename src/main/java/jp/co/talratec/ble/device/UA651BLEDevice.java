/*
 * Keeps one object per Bluetooth address for a supported blood pressure monitor and drives its
 * GATT connection and services. Both connect methods close any earlier GATT client, reset the
 * services, clear the command queue, queue a connection command, and then call connectGatt with
 * commandHandler as the GATT callback. When the device connects, that command posts another
 * command that creates any missing services and starts service discovery. When the device
 * disconnects, it tears everything down and gives the handler a delegate that reconnects.
 * Measurements and device-information reads pass through inner callbacks to whatever client
 * callbacks are set, and static helpers keep the paired name and serial number in the
 * "ble_device_info" preferences.
 */
package jp.co.talratec.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.BleCommandHandler;
import jp.co.talratec.ble.log.LogUtil;
import jp.co.talratec.ble.service.UA651BLEBatteryService;
import jp.co.talratec.ble.service.UA651BLEBloodPressureService;
import jp.co.talratec.ble.service.UA651BLECustomService;
import jp.co.talratec.ble.service.UA651BLEDeviceInformationService;

public class UA651BLEDevice extends BleDevice {

    /** デバイスの名前リスト */
    private static final String[] DEVICE_NAME_ARRAY = {
            "UA-651BLE",
            "NBP-1BLE"
    };

    /** UA651BLEDeviceのリスト */
    private final static HashMap<String, UA651BLEDevice> instances = new HashMap<>();


    /**
     * Set only by the constructor and never reassigned, so the null checks in the connect methods
     * test what getInstance was given.
     */
    private BluetoothDevice device;
    /**
     * The current GATT client, or null after disconnect. Both connect methods disconnect and close
     * it before opening another, so only one client per object is open.
     */
    private BluetoothGatt gatt;

    /** 指定された measurementCallback を呼び出す */
    private UA651BLEMeasurement.MeasurementCallback outerMeasurementCallback;

    /** 指定された deviceInformationCallback を呼び出す */
    private UA651BLEDeviceInformationService.DeviceInformationCallback outerDeviceInformationCallback;

    /**
     * Passed to connectGatt as the GATT callback and also holds the BleCommand queue. It is
     * cleared on every connect and by cancelWaitConnect.
     */
    private final BleCommandHandler commandHandler = new BleCommandHandler();
    /**
     * Each service field is created lazily after a connection and set back to null on every
     * connect and disconnect, so each new connection builds fresh service objects.
     */
    private UA651BLEDeviceInformationService serviceDeviceInformation;
    private UA651BLEBatteryService serviceBattery;
    private UA651BLEBloodPressureService serviceBloodPressure;
    private UA651BLECustomService serviceCustom;

    /**
     * Stored by the connect methods and reused by the reconnect delegate in disconnect. It stays
     * null until a connect method has run at least once.
     */
    private Context context;



    /**
     * Private, so objects come only from getInstance, which keeps one per address.
     */
    private UA651BLEDevice(BluetoothDevice device) {
        this.device = device;
    }



    /**
     * UA651BLEDevice インスタンスを取得します。
     * 存在しない場合、インスタンスを生成します。
     *
     * @param device Bluetooth デバイス
     * @return UA651BLEDevice インスタンス
     */
    public static UA651BLEDevice getInstance(BluetoothDevice device) {
        LogUtil.logDebug();

        // The lookup and the insert share one lock, so two threads asking for the same new address
        // get the same object, not two.
        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                LogUtil.logDebug("作成済み UA651BLEDevice");
                return instances.get(device.getAddress());
            }

            LogUtil.logDebug("新規作成 UA651BLEDevice");
            UA651BLEDevice instance = new UA651BLEDevice(device);
            instances.put(device.getAddress(), instance);

            return instance;
        }
    }

    /**
     * 対応している血圧計の{@code BluetoothDevice} かどうかを判定します。
     * デバイス名で判定しています。
     *
     * @param deviceName BluetoothDevice::getName
     * @return true 対応している機器の場合、false 非対応
     */
    public static boolean isCompatibleWith(String deviceName) {
        LogUtil.logDebug();
        for (String name: DEVICE_NAME_ARRAY) {
            // This is a substring match, so names that merely contain a listed model name are
            // accepted too. A device that reports no name matches none.
            if (deviceName != null && deviceName.contains(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * ペアリングしているデバイス名でUA651BLEDeviceを検索します。
     * デバイス名はloadDeviceNameで取得できます。
     *
     * @param deviceName ペアリングしている血圧計
     * @return 見つかった場合UA651BLEDeviceを、見つからなかった場合nullを返します。
     */
    private static UA651BLEDevice getInstance(String deviceName) {
        LogUtil.logDebug();
        if (deviceName == null) {
            return null;
        }

        synchronized (instances) {
            // A linear scan that compares each cached device's reported name. If two cached
            // devices report the same name, whichever the HashMap yields first is returned, and
            // that order is unspecified.
            for (Map.Entry<String, UA651BLEDevice> entry : instances.entrySet() ) {
                UA651BLEDevice device = entry.getValue();
                if (deviceName.equals(device.device.getName())) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * ペアリングした血圧計を保存します。
     *
     * @param deviceName UA651BLEDeviceのデバイス名
     * @param context        コンテキスト
     *
     */
    public static void saveDeviceName(String deviceName, Context context) {
        LogUtil.logDebug();

        // Only the name is stored, not the address; clearDeviceName later maps it back to a cached
        // object by matching names.
        SharedPreferences.Editor editor = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).edit();
        // 血圧計
        editor.putString("ble_blood_pressure_device_name", deviceName);
        editor.apply();
    }

    /**
     * ペアリングしている血圧計を取得します。
     *
     * @param context コンテキスト
     *
     * @return ペアリングしている血圧計
     */
    public static String loadDeviceName(Context context) {
        LogUtil.logDebug();
        // Returns null when nothing has been saved yet or after clearDeviceName.
        return context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).getString("ble_blood_pressure_device_name", null);
    }

    /**
     * ペアリングしている血圧計を削除します。
     *
     * @param context コンテキスト
     *
     */
    public static void clearDeviceName(Context context) {
        LogUtil.logDebug();

        // The name must be loaded before the preference is cleared below, or no cached object
        // could be found to disconnect. A missing name makes the lookup return null, and the
        // disconnect is skipped.
        UA651BLEDevice device = UA651BLEDevice.getInstance(UA651BLEDevice.loadDeviceName(context));
        if (device != null) {
            device.disconnect();
        }

        // Writing null through a SharedPreferences editor removes the key, so loadDeviceName
        // returns null afterwards.
        SharedPreferences.Editor editor = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).edit();
        // 血圧計
        editor.putString("ble_blood_pressure_device_name", null);
        editor.apply();
    }

    /**
     * Uses the same preference file as the device name but its own key, so clearDeviceName leaves
     * the serial number in place.
     */
    public static void saveSerialNumber(Context context, String serialNumber) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).edit();
        editor.putString("ble_device_serial_number_blood_pressure", serialNumber);
        editor.apply();
    }

    /**
     * Returns null when no serial number has been saved.
     */
    public static String loadSerialNumber(Context context) {
        return context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).getString("ble_device_serial_number_blood_pressure", null);
    }



    /**
     * Empties the command queue of every cached device, dropping any queued connection command. It
     * leaves the GATT clients open and does not touch their services.
     */
    public static void cancelWaitConnect() {
        LogUtil.logDebug();

        synchronized (instances) {
            instances.forEach((address, device) -> {
                device.commandHandler.clear();
            });
        }
    }

    /**
     * Both methods delegate straight to the shared commandHandler. The connect methods use
     * addCommand to queue their connection command before connectGatt runs.
     */
    public void addCommand(final BleCommand command) {
        commandHandler.addCommand(command);
    }

    public void addAndPostCommand(final BleCommand command) {
        commandHandler.addAndPostCommand(command);
    }


    /**
     * デバイスに接続し、readなどの初期化処理も行う。
     *
     * @param context コンテキスト
     *
     * @return 常にtrueを返します。
     */
    public boolean connectWithInitialize(Context context) {
        LogUtil.logDebug();

        // Unlike connect, a missing device is only logged here, and the method still returns true.
        if (device == null) {
            LogUtil.logError("device or gatt is null");
        } else {
            // Any earlier GATT client is disconnected and closed before a new one replaces it.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }

            // 初期化
            serviceDeviceInformation = null;
            serviceBattery = null;
            serviceBloodPressure = null;
            serviceCustom = null;

            // The static BleCommand state is released and the queue is emptied before the new
            // connection command is added, so at connectGatt time the queue holds only that
            // command.
            BleCommand.release();
            commandHandler.clear();

            // Stored before connectGatt, because the reconnect delegate set up in disconnect reads
            // this field later.
            this.context = context;
            addCommand(commandConnectGattWithInitialize);
            // autoConnect false asks Android for a direct connection attempt now; the plain
            // connect method passes true instead.
            gatt = device.connectGatt(this.context, false, commandHandler);

            LogUtil.logDebug("gatt " + (gatt != null));
        }

        return true;
    }

    /**
     * デバイスに接続します。
     *
     * @param context コンテキスト
     *
     * @return デバイスがなければfalse、それ以外はtrueを返します。
     */
    public boolean connect(Context context) {
        LogUtil.logDebug();

        // This is the only path that returns false. Every other path returns true, even when
        // connectGatt returns null.
        if (device == null) {
            LogUtil.logError("device or gatt is null");
            return false;
        }

        // Any earlier GATT client is disconnected and closed before a new one replaces it.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        // 初期化
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceBloodPressure = null;
        serviceCustom = null;

        BleCommand.release();
        commandHandler.clear();
        this.context = context;
        addCommand(commandConnectGatt);
        // autoConnect true lets Android wait and connect whenever the device becomes available.
        // The reconnect delegate in disconnect goes through this path.
        gatt = device.connectGatt(this.context, true, commandHandler);

        LogUtil.logDebug("gatt " + (gatt != null));

        return true;
    }

    /** データを受信するための設定 */
    private BleCommand commandConnectGattWithInitialize = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.logDebug();

            switch (newState)  {
                case BluetoothProfile.STATE_CONNECTED:
                    // Connection listeners hear of the link before any service exists, because
                    // service setup runs later as a separately posted command.
                    innerDeviceConnectionCallback.onConnect();

                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            if (serviceDeviceInformation == null) {
                                // Each service is created only if its field is null. Both connect
                                // methods and disconnect reset these fields, so after a fresh
                                // connect all four objects are new.
                                serviceDeviceInformation = new UA651BLEDeviceInformationService(UA651BLEDevice.this);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UA651BLEBatteryService(UA651BLEDevice.this);
                            }
                            // Callbacks are set every time, even on services that already existed,
                            // so device-information reads reach innerDeviceInformationCallback and
                            // from there the client's callback.
                            serviceDeviceInformation.setCallback(innerDeviceInformationCallback);
                            serviceBattery.setCallback(innerDeviceConnectionCallback);
                            if (serviceBloodPressure == null) {
                                serviceBloodPressure = new UA651BLEBloodPressureService(UA651BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceCustom == null) {
                                serviceCustom = new UA651BLECustomService(UA651BLEDevice.this);
                            }

                            // Discovery results arrive later through the GATT callback. If
                            // discovery cannot be started, the static BleCommand state is
                            // released, and no retry is made here.
                            if (gatt.discoverServices()) {
                                LogUtil.logDebug("discoverServices success");
                            } else {
                                LogUtil.logDebug("failed to discoverServices");
                                BleCommand.release();
                            }
                        }
                    });
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    // Tear-down runs first, which also hands the handler a reconnect delegate, and
                    // only then are listeners told of the disconnect.
                    UA651BLEDevice.this.disconnect();
                    innerDeviceConnectionCallback.onDisconnect();
                    break;

                default:
                    LogUtil.logDebug("STATE_other");
                    break;
            }
        }
    };

    /** データを受信するための設定 */
    private BleCommand commandConnectGatt = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.logDebug();

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    innerDeviceConnectionCallback.onConnect();

                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            if (serviceBloodPressure == null) {
                                serviceBloodPressure = new UA651BLEBloodPressureService(UA651BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UA651BLEBatteryService(UA651BLEDevice.this);
                            }
                            serviceBattery.setCallback(innerDeviceConnectionCallback);
                            if (serviceCustom == null) {
                                serviceCustom = new UA651BLECustomService(UA651BLEDevice.this);
                            }

                            if (gatt.discoverServices()) {
                                LogUtil.logDebug("discoverServices success");
                            } else {
                                LogUtil.logDebug("failed to discoverServices");
                                BleCommand.release();
                            }
                        }
                    });
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    UA651BLEDevice.this.disconnect();
                    innerDeviceConnectionCallback.onDisconnect();
                    break;

                default:
                    LogUtil.logDebug("STATE_other");
                    break;
            }
        }
    };



    /**
     * デバイスから切断します。
     */
    private void disconnect() {
        LogUtil.logDebug();

        // gatt is set to null so that a second disconnect, or a later connect, does not call into
        // a client that is already closed.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        // 初期化
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceBloodPressure = null;
        serviceCustom = null;
        // The delegate reconnects through connect, which uses autoConnect true, together with the
        // last stored context. Whether and when it runs is decided inside commandHandler.
        commandHandler.connectAfterCallback(new BleCommandHandler.BleDeviceConnectionDelegate() {
            @Override
            public void connect() {
                UA651BLEDevice.this.connect(UA651BLEDevice.this.context);
            }
        });
    }

    /**
     * すべてのデバイスから切断します。
     */
    public static void disconnectAll() {
        LogUtil.logDebug();

        synchronized (instances) {
            Set<String> keySet = instances.keySet();
            // disconnect never changes the instances map, so calling it while iterating the key
            // set is allowed, and the cached objects stay in the map for reuse.
            for (String key: keySet) {
                UA651BLEDevice device = instances.get(key);
                device.disconnect();
            }
        }
    }


    /**
     * クライアント側の測定コールバックを設定します。
     * {@code innerMeasurementCallback}が呼び出された後に必要に応じてクライアント側の
     * コールバックを呼び出します。
     *
     * @param callback クライアント側の測定コールバック
     */
    public void setMeasurementCallback(UA651BLEMeasurement.MeasurementCallback callback) {
        // Both connect paths go through innerMeasurementCallback, which reads this field on every
        // measurement, so changes apply at once.
        this.outerMeasurementCallback = callback;
    }

    /**
     * クライアント側の情報コールバックを設定します。
     * callbackを実際に呼び出すのは{@code innerDeviceInformationCallback}です。
     *
     * @param callback クライアント側のデバイス情報コールバック
     */
    public void setDeviceInformationCallback(UA651BLEDeviceInformationService.DeviceInformationCallback callback) {
        // Each innerDeviceInformationCallback method reads this field at call time, so passing
        // null silences the client without anything being unregistered.
        this.outerDeviceInformationCallback = callback;
    }

    /**
     * 内部使用の測定コールバックです。
     *
     *  クライアント側から受け取ったcallbackは、このコールバックの中から呼び出します。
     */
    private final UA651BLEMeasurement.MeasurementCallback innerMeasurementCallback = new UA651BLEMeasurement.MeasurementCallback() {
        @Override
        public void addMeasurement(UA651BLEMeasurement measurement) {
            LogUtil.logDebug(measurement.toString());

            if (outerMeasurementCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerMeasurementCallback.addMeasurement(measurement);
            }
        }
    };

    /**
     * 内部使用のデバイス情報コールバックです。
     *
     * クライアント側から受け取ったcallbackは、このコールバックの中から呼び出します。
     */
    private final UA651BLEDeviceInformationService.DeviceInformationCallback innerDeviceInformationCallback = new UA651BLEDeviceInformationService.DeviceInformationCallback() {

        @Override
        public void onManufacturerNameRead(String manufacturerName) {
            LogUtil.logDebug(manufacturerName);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onManufacturerNameRead(manufacturerName);
            }
        }

        @Override
        public void onModelNumberRead(String modelNumber) {
            LogUtil.logDebug(modelNumber);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onModelNumberRead(modelNumber);
            }
        }

        @Override
        public void onSerialNumberRead(String serialNumber) {
            LogUtil.logDebug(serialNumber);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onSerialNumberRead(serialNumber);
            }
        }

        @Override
        public void onHardwareRevisionRead(String hardwareRevision) {
            LogUtil.logDebug(hardwareRevision);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onHardwareRevisionRead(hardwareRevision);
            }
        }

        @Override
        public void onFirmwareRevisionRead(String firmwareRevision) {
            LogUtil.logDebug(firmwareRevision);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onFirmwareRevisionRead(firmwareRevision);
            }
        }

        @Override
        public void onSoftwareRevisionRead(String softwareRevision) {
            LogUtil.logDebug(softwareRevision);

            if (outerDeviceInformationCallback != null) {
                // 受け取ったデータをcallbackで返します。
                outerDeviceInformationCallback.onSoftwareRevisionRead(softwareRevision);
            }
        }
    };
}
