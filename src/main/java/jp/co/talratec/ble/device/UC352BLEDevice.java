/*
 * Keeps one object per Bluetooth address for UC-352BLE weight scales, connects it through Android
 * GATT and hands measurements and device information to listeners set from outside. Both connect
 * methods close any open GATT, drop the service objects, clear the command handler, queue a
 * connect command and call connectGatt with the handler as the GATT callback. The queued command's
 * onConnectionStateChange builds the services and starts discovery when connected. When
 * disconnected, it tears everything down and asks the handler to reconnect with the stored
 * context. The saved device name and serial number live in the private SharedPreferences file
 * "ble_device_info", and clearDeviceName also disconnects the matching instance.
 */
package jp.co.talratec.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.co.talratec.ble.BleCommand;
import jp.co.talratec.ble.BleCommandHandler;
import jp.co.talratec.ble.log.LogUtil;
import jp.co.talratec.ble.service.UC352BLEBatteryService;
import jp.co.talratec.ble.service.UC352BLECustomService;
import jp.co.talratec.ble.service.UC352BLEDeviceInformationService;
import jp.co.talratec.ble.service.UC352BLEWeightScaleService;

/**
 * UC-352BLEデバイスクラス
 */
public class UC352BLEDevice {

    /**
     * デバイスの名前(完全一致しない場合があるため部分一致しているかを調べる)
     */
    private static final String[] DEVICE_NAME_ARRAY = {"UC-352BLE"};
    /**
     * アドレスごとにuniqueなインスタンスを保持するmap
     */
    private static final HashMap<String, UC352BLEDevice> instances = new HashMap<>();

    /**
     * 接続に使用するContext
     */
    private Context context;
    /**
     * 接続対象のBluetoothDevice
     */
    private BluetoothDevice device;
    /**
     * 体組成計のgatt
     */
    private BluetoothGatt gatt;
    /**
     * bluetoothは非同期処理のため、非同期処理専用のコマンドハンドラを持つ
     */
    private final BleCommandHandler commandHandler = new BleCommandHandler();

    /**
     * 自身が持つサービス1
     */
    private UC352BLEWeightScaleService serviceWeightScale;
    /**
     * 自身が持つサービス2
     */
    private UC352BLEDeviceInformationService serviceDeviceInformation;
    /**
     * 自身が持つサービス3
     */
    private UC352BLEBatteryService serviceBattery;
    /**
     * 自身が持つサービス4
     */
    private UC352BLECustomService serviceCustom;

    /**
     * コンストラクタ。
     *
     * @param device 本体
     */
    private UC352BLEDevice(BluetoothDevice device) {
        // Only getInstance calls this, so each address gets one object; context stays null until a
        // connect method runs.
        this.device = device;
    }

    // ===============================================
    // インスタンスの取得を共通化
    // ===============================================

    /**
     * インスタンス取得メソッド<br>
     * このメソッドを通してインスタンスを取得することでデバイス自体にインスタンスが1つしかないことが保証されます
     *
     * @param device デバイス本体
     * @return 体組成計インスタンス
     */
    @NonNull
    public static UC352BLEDevice getInstance(@NonNull BluetoothDevice device) {
        LogUtil.logDebug();
        // Locking the shared map makes the check and the insert one step, so two threads passing
        // the same address can't each create an instance.
        synchronized (instances) {
            // The key is the MAC address, so a later call with a different BluetoothDevice object
            // for the same address returns the existing instance, which keeps its first device.
            if (instances.containsKey(device.getAddress())) {
                LogUtil.logDebug("作成済み UC352BLEDevice");
                return instances.get(device.getAddress());
            } else {
                LogUtil.logDebug("新規作成 UC352BLEDevice");
                final UC352BLEDevice instance = new UC352BLEDevice(device);
                instances.put(device.getAddress(), instance);
                return instance;
            }
        }
    }

    /**
     * 体組成計動作判定
     *
     * @param name 機器名
     * @return 体組成計動作判定（true: OK, false: NG）
     */
    public static boolean isCompatibleWith(@NonNull String name) {
        LogUtil.logDebug();
        // Substring and case-sensitive match, so a name like "UC-352BLE_12" is accepted but
        // "uc-352ble" is not.
        for (String nameString : DEVICE_NAME_ARRAY) {
            if (name.contains(nameString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * インスタンス取得メソッド<br>
     * 機器名が一致する作成済みのインスタンスを取得します。
     *
     * @param name 機器名
     * @return 体組成計インスタンス
     */
    @Nullable
    private static UC352BLEDevice getInstance(String name) {
        LogUtil.logDebug();
        // loadDeviceName returns null when nothing is saved, which makes clearDeviceName skip the
        // disconnect.
        if (name == null) {
            return null;
        }
        synchronized (instances) {
            for (Map.Entry<String, UC352BLEDevice> entry : instances.entrySet()) {
                UC352BLEDevice instance = entry.getValue();
                // Unlike isCompatibleWith this needs an exact name; getName can be null, which
                // equals() treats as no match, and if two instances share a name HashMap order
                // decides which is returned.
                if (name.equals(instance.device.getName())) {
                    return instance;
                }
            }
            return null;
        }
    }

    // ===============================================
    // デバイス情報の保存・取得・破棄
    // ===============================================

    /**
     * デバイスの保存
     *
     * @param context Android Context
     */
    public static void saveDeviceName(@NonNull String name, @NonNull Context context) {
        LogUtil.logDebug();
        // Every save/load method here uses this same file, with one key for the name and another
        // for the serial number.
        final SharedPreferences sp = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("ble_body_weight_device_name", name);
        // apply() updates the in-memory values at once and writes to disk later, so an immediate
        // loadDeviceName already sees the new name.
        editor.apply();
    }

    /**
     * デバイスの検索
     *
     * @param context Android Context
     */
    @Nullable
    public static String loadDeviceName(@NonNull Context context) {
        LogUtil.logDebug();
        final SharedPreferences sp = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        // Null when the name was never saved or has been cleared.
        return sp.getString("ble_body_weight_device_name", null);
    }

    /**
     * デバイスの削除
     *
     * @param context Android Context
     */
    public static void clearDeviceName(@NonNull final Context context) {
        LogUtil.logDebug();
        // The lookup must run before the key is removed, because it finds the instance by the
        // saved name; the instance stays in the map and can be reused.
        final UC352BLEDevice instance = getInstance(loadDeviceName(context));
        if (instance != null) {
            instance.disconnect();
        }
        final SharedPreferences sp = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Passing null to putString removes the key, so loadDeviceName returns null afterwards.
        editor.putString("ble_body_weight_device_name", null);
        editor.apply();
    }

    /**
     * シリアルNoの保存
     *
     * @param context Android Context
     */
    public static void saveSerialNumber(@NonNull Context context, @NonNull String serialNumber) {
        final SharedPreferences sp = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("ble_device_serial_number_body_weight", serialNumber);
        editor.apply();
    }

    /**
     * シリアルNoの検索
     *
     * @param context Android Context
     */
    @Nullable
    public static String loadSerialNumber(@NonNull Context context) {
        final SharedPreferences sp = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        return sp.getString("ble_device_serial_number_body_weight", null);
    }

    // ===============================================
    // BLE通信(Write、Read、接続、切断など)
    // ===============================================

    /**
     * 全インスタンスの待機中のコマンドをクリアする
     * 同期的に完了する保証はされない
     */
    public static void cancelWaitConnect() {
        LogUtil.logDebug();
        synchronized (instances) {
            // Only the command queues are touched; open GATT connections stay as they are.
            instances.forEach((address, instance) -> instance.commandHandler.clear());
        }
    }

    /**
     * BLEコマンド追加処理
     *
     * @param cmd BLEコマンド
     */
    public void addCommand(BleCommand cmd) {
        commandHandler.addCommand(cmd);
    }

    /**
     * BLEコマンド即時実行追加処理
     *
     * @param cmd BLEコマンド
     */
    public void addAndPostCommand(BleCommand cmd) {
        commandHandler.addAndPostCommand(cmd);
    }

    /**
     * 1つ目の接続コマンド
     * 初期化処理
     */
    private BleCommand commandConnectGattWithInitialize = new BleCommand() {
        // execute only logs; the real work is done in onConnectionStateChange once connectGatt
        // reports a state.
        @Override
        protected void execute() {
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.logDebug("old:" + status + " new:" + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    BleDevice.innerDeviceConnectionCallback.onConnect();
                    // Service setup and discovery run as a separate command posted to the handler,
                    // not inside the GATT callback itself.
                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            // connectWithInitialize has just nulled every service, so on this path
                            // all four are newly created.
                            if (serviceDeviceInformation == null) {
                                serviceDeviceInformation = new UC352BLEDeviceInformationService(UC352BLEDevice.this);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UC352BLEBatteryService(UC352BLEDevice.this);
                            }
                            // Callbacks are set on every connection, even for a service object
                            // that was reused.
                            serviceDeviceInformation.setCallback(innerDeviceInformationCallback);
                            serviceBattery.setCallback(BleDevice.innerDeviceConnectionCallback);
                            if (serviceWeightScale == null) {
                                // The inner callback reads the outer one on every measurement, so
                                // a callback set after this point is still used.
                                serviceWeightScale = new UC352BLEWeightScaleService(UC352BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceCustom == null) {
                                serviceCustom = new UC352BLECustomService(UC352BLEDevice.this);
                            }
                            // If discovery can't start, release() is called right away instead of
                            // waiting for results.
                            if (gatt.discoverServices()) {
                                LogUtil.logDebug("discoverServices success");
                            } else {
                                LogUtil.logDebug("failed to discoverServices");
                                release();
                            }
                        }
                    });
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    // Tears down the GATT and services, then has the handler reconnect through
                    // connect(), which uses autoConnect; listeners hear onDisconnect only after
                    // this.
                    disconnectWithConnect();
                    BleDevice.innerDeviceConnectionCallback.onDisconnect();
                    break;
                // Intermediate states such as connecting or disconnecting are ignored.
                default:
                    LogUtil.logDebug("STATE_other");
                    break;
            }
        }
    };
    /**
     * 2つ目の接続コマンド
     * 接続時のみの処理
     */
    private BleCommand commandConnectGatt = new BleCommand() {
        // Same flow as the first command, but no device information service is created here, so
        // after connect() that service stays null and its callback is never set.
        @Override
        protected void execute() {
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.logDebug();
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    BleDevice.innerDeviceConnectionCallback.onConnect();
                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            if (serviceWeightScale == null) {
                                serviceWeightScale = new UC352BLEWeightScaleService(UC352BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UC352BLEBatteryService(UC352BLEDevice.this);
                            }
                            serviceBattery.setCallback(BleDevice.innerDeviceConnectionCallback);
                            if (serviceCustom == null) {
                                serviceCustom = new UC352BLECustomService(UC352BLEDevice.this);
                            }
                            if (gatt.discoverServices()) {
                                LogUtil.logDebug("discoverServices success");
                            } else {
                                LogUtil.logDebug("failed to discoverServices");
                                release();
                            }
                        }
                    });
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    disconnectWithConnect();
                    BleDevice.innerDeviceConnectionCallback.onDisconnect();
                    break;
                default:
                    LogUtil.logDebug("STATE_other");
                    break;
            }
        }
    };

    /**
     * 接続処理。
     *
     * @param context Android Context
     */
    public boolean connectWithInitialize(Context context) {
        LogUtil.logDebug();
        // The method returns true on every path, even when device is null.
        if (device == null) {
            LogUtil.logError("device or gatt is null");
            return true;
        }
        // 既存のgattがあれば切断して閉じる
        disconnect();
        // 各サービスインスタンスは接続時に破棄
        serviceWeightScale = null;
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceCustom = null;
        // The static release and the handler clear both happen before the connect command is
        // added, so the clear can't remove the new command.
        BleCommand.release();
        commandHandler.clear();

        // Stored so that a reconnect after a drop can call connect() with it.
        this.context = context;
        addCommand(commandConnectGattWithInitialize);
        // autoConnect false makes a direct attempt now; a null gatt is only logged.
        gatt = device.connectGatt(this.context, false, commandHandler);
        LogUtil.logDebug("gatt " + (gatt != null));
        return true;
    }

    /**
     * 接続処理。
     *
     * @param context Android Context
     */
    public boolean connect(Context context) {
        LogUtil.logDebug();
        // Unlike connectWithInitialize, a null device gives false here.
        if (device == null) {
            LogUtil.logError("device or gatt is null");
            return false;
        }
        // 既存のgattがあれば切断して閉じる
        if (gatt != null) {
            // Same teardown as disconnect(), done inline; the services are nulled right after.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // 各サービスインスタンスは接続時に破棄
        serviceWeightScale = null;
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceCustom = null;
        BleCommand.release();
        commandHandler.clear();

        this.context = context;
        addCommand(commandConnectGatt);
        // autoConnect true lets the system connect whenever the scale becomes reachable, which
        // suits the reconnect path from disconnectWithConnect.
        gatt = device.connectGatt(this.context, true, commandHandler);
        LogUtil.logDebug("gatt " + (gatt != null));
        return true;
    }

    /**
     * 切断処理
     */
    private void disconnect() {
        LogUtil.logDebug();
        if (gatt != null) {
            // disconnect() ends the link and close() frees the GATT client, so this object sends
            // no more callbacks; gatt is set to null so a second call does nothing.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Dropping the services makes the next connection build new ones bound to the new GATT.
        serviceWeightScale = null;
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceCustom = null;
    }

    /**
     * 切断後、コマンドハンドラ経由で再接続させる。
     */
    private void disconnectWithConnect() {
        LogUtil.logDebug();
        disconnect();
        // The handler decides when the delegate runs; the delegate uses the context saved by the
        // last connect call, so connect() gets null if none ever ran.
        commandHandler.connectAfterCallback(new BleCommandHandler.BleDeviceConnectionDelegate() {

            @Override
            public void connect() {
                UC352BLEDevice.this.connect(context);
            }
        });
    }

    /**
     * 全ての体重計の切断
     */
    public static void disconnectAll() {
        LogUtil.logDebug();
        synchronized (instances) {
            // Each instance is closed but stays in the map, and command queues are not cleared.
            for (String bdAddress : instances.keySet()) {
                final UC352BLEDevice instance = instances.get(bdAddress);
                instance.disconnect();
            }
        }
    }

    // ===============================================
    // callback処理
    // ===============================================

    /**
     * 内部向け測定コールバック
     */
    private final UC352BLEMeasurement.MeasurementCallback innerMeasurementCallback = new UC352BLEMeasurement.MeasurementCallback() {
        @Override
        public void addMeasurement(UC352BLEMeasurement measurement) {
            LogUtil.logDebug(measurement.toString());
            // Measurements that arrive while no outer callback is set are logged and then dropped.
            if (outerMeasurementCallback != null) {
                outerMeasurementCallback.addMeasurement(measurement);
            }
        }
    };

    /**
     * 外部向け測定コールバック
     */
    private UC352BLEMeasurement.MeasurementCallback outerMeasurementCallback;

    /**
     * 内部向けデバイス情報コールバック
     */
    private final UC352BLEDeviceInformationService.DeviceInformationCallback
            innerDeviceInformationCallback = new UC352BLEDeviceInformationService.DeviceInformationCallback() {

        @Override
        public void onManufacturerNameRead(String value) {
            LogUtil.logDebug(value);
            // Each device information value is forwarded the same way: logged, then passed on only
            // if an outer callback exists.
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onManufacturerNameRead(value);
            }
        }

        @Override
        public void onModelNumberRead(String value) {
            LogUtil.logDebug(value);
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onModelNumberRead(value);
            }
        }

        @Override
        public void onSerialNumberRead(String value) {
            LogUtil.logDebug(value);
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onSerialNumberRead(value);
            }
        }

        @Override
        public void onHardwareRevisionRead(String value) {
            LogUtil.logDebug(value);
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onHardwareRevisionRead(value);
            }
        }

        @Override
        public void onFirmwareRevisionRead(String value) {
            LogUtil.logDebug(value);
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onFirmwareRevisionRead(value);
            }
        }

        @Override
        public void onSoftwareRevisionRead(String value) {
            LogUtil.logDebug(value);
            if (outerDeviceInformationCallback != null) {
                outerDeviceInformationCallback.onSoftwareRevisionRead(value);
            }
        }
    };

    /**
     * 外部向けデバイス情報コールバック
     */
    private UC352BLEDeviceInformationService.DeviceInformationCallback outerDeviceInformationCallback;

    /**
     * 測定コールバックを設定する。
     *
     * @param callback 測定コールバック
     */
    public void setMeasurementCallback(UC352BLEMeasurement.MeasurementCallback callback) {
        // A plain field with no lock; the inner callback reads it on each measurement, so the
        // setter can be called before or after connecting.
        outerMeasurementCallback = callback;
    }

    /**
     * デバイス情報コールバックを設定する。
     *
     * @param callback デバイス情報コールバック
     */
    public void setDeviceInformationCallback(UC352BLEDeviceInformationService.DeviceInformationCallback callback) {
        // Read on each device information value, so null stops forwarding without touching the
        // service.
        outerDeviceInformationCallback = callback;
    }
}
