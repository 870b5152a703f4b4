/*
 * Connects to whichever bonded Bluetooth devices match names stored for four kinds of health
 * meter, and tracks one connection state shared by all of them. waitForConnection starts the
 * connections and sets a waiting flag that blocks further calls until
 * innerDeviceConnectionCallback reports a connect, disconnect or battery level, or until the scan
 * finds nothing to start. That inner callback updates the static connected flag and battery level
 * and then forwards each event to every callback registered through addDeviceConnectionCallback.
 * All of this state is static, so there is one value per process, not one per device or instance.
 */
package jp.co.talratec.ble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import jp.co.talratec.ble.log.LogUtil;
import jp.co.talratec.ble.service.NiproDeviceInformationService;
import jp.co.talratec.ble.service.NiproGlucoseMeterService;

public abstract class BleDevice extends BluetoothGattCallback {

    /**
     * Shared by every device kind: one connected flag, one waiting flag and one battery level, so
     * a disconnect reported for one meter marks the whole set as disconnected.
     */
    private static boolean isConnected;
    private static boolean isWaitingConnect;
    private static int batteryLevel;

    /**
     * 接続状態の取得
     * @return
     */
    public static boolean isConnected(){
        return isConnected;
    }

    /**
     * バッテリーレベルの取得
     * @return バッテリーレベル(%)
     */
    public static int getBatteryLevel(){
        // Reads 0 before any event, 100 right after onConnect until a battery notification
        // replaces it, and 0 again after onDisconnect.
        return batteryLevel;
    }

    public interface BleDeviceConnectionCallback {
        /**
         * 接続確認時にコールされる。
         */
        void onConnect();

        /**
         * 切断確認時にコールされる。
         */
        void onDisconnect();

         /**
         * バッテリーレベルの取得完了時にコールされる。
         * @param batteryLevel バッテリーレベル(%)
         */
        void onNotifyBatteryLevel(int batteryLevel);
    }

    /**
     * 実装クラス用コールバック
     */
    private static ArrayList<BleDeviceConnectionCallback> outerDeviceConnectionCallbackArray = new ArrayList<BleDeviceConnectionCallback>();

    /**
     * コールバック型
     */
    protected static BleDeviceConnectionCallback innerDeviceConnectionCallback = new BleDeviceConnectionCallback() {
        @Override
        public void onConnect() {
            LogUtil.logDebug();
            // Each of the three events clears the waiting flag. Otherwise only a waitForConnection
            // call that started no connection clears it, so after a started connection one of them
            // must arrive before waitForConnection will scan again.
            isWaitingConnect = false;
            isConnected = true;
            // Battery level is set to 100 on connect and stays there until onNotifyBatteryLevel
            // reports another value.
            batteryLevel = 100;
            // Outer callbacks run after the static fields change, so a listener calling
            // isConnected or getBatteryLevel inside onConnect already sees the new values.
            for(BleDeviceConnectionCallback callback : outerDeviceConnectionCallbackArray){
                callback.onConnect();
            }
        }

        @Override
        public void onDisconnect() {
            LogUtil.logDebug();
            isWaitingConnect = false;
            isConnected = false;
            batteryLevel = 0;
            for(BleDeviceConnectionCallback callback : outerDeviceConnectionCallbackArray){
                callback.onDisconnect();
            }
        }

        @Override
        public void onNotifyBatteryLevel(int batteryLevel) {
            LogUtil.logDebug();
            isWaitingConnect = false;
            // The parameter shadows the static field, so the class name is needed to store it; the
            // value is passed on unchanged.
            BleDevice.batteryLevel = batteryLevel;
            for(BleDeviceConnectionCallback callback : outerDeviceConnectionCallbackArray){
                callback.onNotifyBatteryLevel(batteryLevel);
            }
        }
    };

    /**
     * 接続通知コールバックの登録
     * @param callback
     */
    public static void addDeviceConnectionCallback(BleDeviceConnectionCallback callback){
        // Comparison is by identity: the same object registered twice is kept once, but two
        // distinct objects are both added, and listeners are called in registration order.
        for(BleDeviceConnectionCallback cb : outerDeviceConnectionCallbackArray){
            if(cb == callback){
                return;
            }
        }
        outerDeviceConnectionCallbackArray.add(callback);
    }

    /**
     * デバイスの接続待ち
     * @param context
     * @param sequenceNumber
     * @param deviceInformationCallback
     * @param storeRecordsCallback
     * @param ua651Callback
     * @param ut201Callback
     * @param uc352Callback
     */
    public static void waitForConnection(Context context,
                                         int sequenceNumber,
                                         NiproDeviceInformationService.DeviceInformationCallback deviceInformationCallback,
                                         NiproGlucoseMeterService.StoreRecordsCallback storeRecordsCallback,
                                         UA651BLEMeasurement.MeasurementCallback ua651Callback,
                                         UT201BLEMeasurement.MeasurementCallback ut201Callback,
                                         UC352BLEMeasurement.MeasurementCallback uc352Callback){
        // Each callback argument is used only by its own device branch, and sequenceNumber only by
        // the glucose branch.
        LogUtil.logDebug();

        // 接続待ちの場合は完了していないと判断する。
        if(isWaitingConnect) {
            LogUtil.logDebug("already waiting connect");
            return;
        }
        // Set before any connect starts, so a second call made while connections are in progress
        // returns at the guard above.
        isWaitingConnect = true;

        // 登録済みデバイス名の読み込み
        String sugarDeviceName    = NiproDevice.loadDeviceName(context);
        String pressureDeviceName = UA651BLEDevice.loadDeviceName(context);
        String tempDeviceName     = UT201BLEDevice.loadDeviceName(context);
        String weightDeviceName   =  UC352BLEDevice.loadDeviceName(context);
        LogUtil.logDebug("sugar: " + sugarDeviceName + ", pressure: " + pressureDeviceName + ", temperature: " + tempDeviceName + ", weight: " + weightDeviceName);

        // Bluetoothアダプタの有無をチェック
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no callback can follow, so the flag must be cleared here or every
        // later call would stop at the guard.
        if(bluetoothAdapter == null) {
            // アダプタが無い場合は処理を中断
            LogUtil.logDebug("bluetooth adapter not found");
            isWaitingConnect = false;
            return;
        }

        // ペアリングデバイスリストによる接続処理
        Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();
        boolean connecting = false;
        // An empty bonded set skips the loop and leaves connecting false, so the flag is cleared
        // at the end.
        for(BluetoothDevice device : deviceSet){
            // デバイス名の判断
            String deviceName = device.getName();
            LogUtil.logDebug("device name:" + deviceName);
            // A device whose name is not known matches no stored name.
            if(deviceName == null){
                continue;
            }
            // Matching is by containment: a stored name "AB12-X" matches a device named "AB12" but
            // not one named "AB12-XY", and a null stored name means that kind is never matched.
            // For one device only the first matching kind, in the order glucose, pressure,
            // temperature, weight, is tried, yet several bonded devices can each start a
            // connection in one call.
            if(sugarDeviceName != null && sugarDeviceName.contains(deviceName)){
                // 血糖値測定器の接続処理
                LogUtil.logDebug(deviceName + "との通信を開始します。");
                NiproDevice niproDevice = NiproDevice.getInstance(device);
                NiproDevice.loadSerialNumber(context);
                NiproDevice.setSequenceNumber(sequenceNumber);
                // connecting becomes true once any connect returns true; a false return is only
                // logged and the loop goes on to the other bonded devices.
                if(niproDevice.connect(context.getApplicationContext(), deviceInformationCallback, storeRecordsCallback)){
                    LogUtil.logDebug("successful connection");
                    connecting = true;
                }else{
                    LogUtil.logDebug("connection failed");
                }
            }else if(pressureDeviceName != null && pressureDeviceName.contains(deviceName)){
                // 血圧計の接続処理
                LogUtil.logDebug(deviceName + "との通信を開始します。");
                UA651BLEDevice ua651BLEDevice = UA651BLEDevice.getInstance(device);
                ua651BLEDevice.setMeasurementCallback(ua651Callback);
                if(ua651BLEDevice.connect(context.getApplicationContext())){
                    LogUtil.logDebug("successful connection");
                    connecting = true;
                }else{
                    LogUtil.logDebug("connection failed");
                }
            }else if(tempDeviceName != null && tempDeviceName.contains(deviceName)){
                // 体温計の接続処理
                LogUtil.logDebug(deviceName + "との通信を開始します。");
                UT201BLEDevice ut201BleDevice = UT201BLEDevice.getInstance(device);
                ut201BleDevice.setMeasurementCallback(ut201Callback);
                if(ut201BleDevice.connect(context.getApplicationContext())){
                    LogUtil.logDebug("successful connection");
                    connecting = true;
                }else{
                    LogUtil.logDebug("connection failed");
                }
            }else if(weightDeviceName != null && weightDeviceName.contains(deviceName)){
                // 体重計の接続処理
                LogUtil.logDebug(deviceName + "との通信を開始します。");
                UC352BLEDevice uc352BleDevice = UC352BLEDevice.getInstance(device);
                uc352BleDevice.setMeasurementCallback(uc352Callback);
                if(uc352BleDevice.connect(context.getApplicationContext())){
                    LogUtil.logDebug("successful connection");
                    connecting = true;
                }else{
                    LogUtil.logDebug("connection failed");
                }
            }else{
                // 登録されていないデバイスは対象外
                LogUtil.logDebug("unpairing device");
            }
        }
        // With no connection started no callback will come, so the flag is cleared here.
        if(!connecting){
            isWaitingConnect = false;
        }
    }
}
