/*
 * Connects an Activity to a bound service over Android Messenger IPC. connectService binds, and
 * onServiceConnected wraps the service's binder in a send Messenger and builds a reply Messenger
 * around a new ProviderHandler. The request methods post coded Messages that carry that reply
 * Messenger. Replies land in ProviderHandler.handleMessage, which switches on the code and hands
 * the payload to the static callback registered for it. The callbacks are static fields set
 * through static setters, so every BleProvider instance shares them. Requests need
 * onServiceConnected to have run, because sendMessenger is set only there.
 */
package jp.co.talratec.ble;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurement;
import jp.co.talratec.ble.characteristic.NiproGlucoseMeasurementContext;
import jp.co.talratec.ble.device.BleDevice;
import jp.co.talratec.ble.device.UA651BLEMeasurement;
import jp.co.talratec.ble.log.LogUtil;
import jp.co.talratec.ble.service.NiproDeviceInformationService;
import jp.co.talratec.ble.service.NiproGlucoseMeterService;

public class BleProvider implements ServiceConnection {
    /**
     * Null before onServiceConnected and after either disconnect path; connectDeviceWithType
     * checks it before sending, but the two request methods above it do not.
     */
    private Messenger sendMessenger;
    /**
     * Attached as replyTo on every request so the service's answers reach ProviderHandler; each
     * onServiceConnected replaces it with a fresh handler whose connection count starts at zero.
     */
    private Messenger replyMessenger;
    /**
     * Holds the application context rather than the Activity, set in connectService and cleared on
     * both disconnect paths.
     */
    private Context context;

    // callback
    private static BleScan.ScanResultCallback scanResultCallback;
    /**
     * Being static, the last setter call wins for all instances, and a null field turns its
     * message codes into silent no-ops.
     */
    private static BleDevice.BleDeviceConnectionCallback deviceCallback;
    private static NiproDeviceInformationService.DeviceInformationCallback informationCallback;
    private static NiproGlucoseMeterService.StoreRecordsCallback niproCallback;
    private static UA651BLEMeasurement.MeasurementCallback ua651bleCallback;

    // callback implementation
    private static class ProviderHandler extends Handler {
        /**
         * Counts open connections across codes 1 and 2 versus code 3. Two connects followed by one
         * disconnect leave it at 1, and no onDisconnect fires.
         */
        int connectionNum = 0;
        /**
         * The no-argument Handler constructor binds to the looper of the thread that built it in
         * onServiceConnected, which Android calls on the main thread, so every callback below
         * fires there; each case casts msg.obj to the type its code implies and throws
         * ClassCastException on any other payload.
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtil.logDebug();
            switch (msg.what) {
                //receive message
                case 0:
                    {
                        String name = (String) msg.obj;
                        if (scanResultCallback != null) {
                            // Code 0 carries only the device name, so the RSSI passed on is the
                            // fixed value 50.
                            scanResultCallback.onScanResult(name, 50);
                        }
                    }
                    break;

                case 1:
                case 2:
                    {
                        // Only the step up from zero open connections reports onConnect; a further
                        // code 1 or 2 while one is open just raises the count.
                        if (connectionNum == 0) {
                            if (deviceCallback != null) {
                                deviceCallback.onConnect();
                            }
                        }
                        connectionNum++;
                    }
                    break;

                case 3:
                    {
                        connectionNum--;
                        // Clamping keeps a code 3 that arrives with nothing open from driving the
                        // count negative, though that code 3 still fires onDisconnect.
                        if (connectionNum <= 0) {
                            connectionNum = 0;
                            if (deviceCallback != null) {
                                deviceCallback.onDisconnect();
                            }
                        }
                    }
                    break;

                case 5:
                    {
                        // The cast unboxes an Integer payload, so a null obj throws
                        // NullPointerException here.
                        int value = (int) msg.obj;
                        if (deviceCallback != null) {
                            deviceCallback.onNotifyBatteryLevel(value);
                        }
                    }
                    break;

                case 4:
                    {
                        boolean r = (Boolean) msg.obj;
                    }
                    break;

                // Codes 13 to 18 each carry one string and map one-to-one onto the
                // informationCallback read methods.
                case 13:
                    {
                        String name = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onManufacturerNameRead(name);
                        }
                    }
                    break;

                case 14:
                    {
                        String number = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onModelNumberRead(number);
                        }
                    }
                    break;

                case 15:
                    {
                        String number = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onSerialNumberRead(number);
                        }
                    }
                    break;

                case 16:
                    {
                        String hardwareRevision = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onHardwareRevisionRead(hardwareRevision);
                        }
                    }
                    break;

                case 17:
                    {
                        String firmwareRevision = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onFirmwareRevisionRead(firmwareRevision);
                        }
                    }
                    break;

                case 18:
                    {
                        String softwareRevision = (String) msg.obj;
                        if (informationCallback != null) {
                            informationCallback.onSoftwareRevisionRead(softwareRevision);
                        }
                    }
                    break;

                // Codes 10 to 12 feed the stored-records callback: the record count, each
                // measurement and each measurement context.
                case 10:
                    {
                        int number = (int) msg.obj;
                        if (niproCallback != null) {
                            niproCallback.onReportNumberOfStoredRecords(number);
                        }
                    }
                    break;

                case 11:
                    {
                        NiproGlucoseMeasurement measurement = (NiproGlucoseMeasurement) msg.obj;
                        if (niproCallback != null) {
                            niproCallback.onReportMeasurement(measurement);
                        }
                    }
                    break;

                case 12:
                    {
                        NiproGlucoseMeasurementContext measurementContext = (NiproGlucoseMeasurementContext) msg.obj;
                        if (niproCallback != null) {
                            niproCallback.onReportMeasurementContext(measurementContext);
                        }
                    }
                    break;

                case 20:
                    {
                        UA651BLEMeasurement measurement = (UA651BLEMeasurement) msg.obj;
                        if (ua651bleCallback != null) {
                            ua651bleCallback.addMeasurement(measurement);
                        }
                    }
                    break;

                // Codes with no case, including any new ones the service adds, go to Handler's
                // default, which ignores them.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Replacing both Messengers drops the previous ProviderHandler and its connection count.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        LogUtil.logDebug();
        sendMessenger = new Messenger(service);
        replyMessenger = new Messenger(new ProviderHandler());
    }

    /**
     * Android calls this when the service's process is lost, not on unbindService, so
     * disconnectService clears the same fields itself.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.logDebug();
        sendMessenger = null;
        replyMessenger = null;
        context = null;
    }

    /**
     * Binding is asynchronous: the Messengers stay null until onServiceConnected runs later, and
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void connectService(Activity activity) {
        LogUtil.logDebug();

        context = activity.getApplicationContext();
        // The package makes the intent explicit, which bindService requires since Android 5.0.
        Intent intent = new Intent("jp.co.talratec.ble.BleService").setPackage(activity.getPackageName());
        activity.bindService(intent, this, Activity.BIND_AUTO_CREATE);
    }

    /**
     * Needs an earlier connectService on this instance, because unbindService throws
     * IllegalArgumentException for a connection that was never bound.
     */
    public void disconnectService(Activity activity) {
        LogUtil.logDebug();
        activity.unbindService(this);
        sendMessenger = null;
        replyMessenger = null;
        context = null;
    }

    /**
     * Sends code 0 with no payload and turns only RemoteException into false; with no completed
     * bind, sendMessenger is null and the send throws instead.
     */
    public boolean requestScanDeviceNames() {
        try {
            Message msg = Message.obtain(null, 0, null);
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtil.logError(e.getMessage());
            return false;
        }
    }

    /**
     * Same pattern with code 1; true only means the message was handed over, not that the service
     * acted on it.
     */
    public boolean requestBondedDevicesNameDelivery() {
        try {
            Message msg = Message.obtain(null, 1, null);
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtil.logError(e.getMessage());
            return false;
        }
    }

    /**
     * Request type 11 here and 10 in initializeDevice are the only difference between the two
     * entry points.
     */
    public boolean connectDevice(String name) {
        return connectDeviceWithType(name, 11);
    }

    public boolean initializeDevice(String name) {
        return connectDeviceWithType(name, 10);
    }

    /**
     * Returns false without sending when name is null or the service is not bound; replyMessenger
     * is non-null whenever sendMessenger is, since both are set together.
     */
    private boolean connectDeviceWithType(String name, int type) {
        if (name == null) {
            LogUtil.logError("no name");
            return false;
        }

        if (sendMessenger == null) {
            LogUtil.logError("not connect service");
            return false;
        }

        try {
            Message msg = Message.obtain(null, type, name);
            msg.replyTo = replyMessenger;
            sendMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            LogUtil.logError(e.getMessage());
            return false;
        }
    }

    /**
     * These static setters may run before binding, and passing null stops delivery for that
     * callback's codes.
     */
    public static void setScanResultCallback(BleScan.ScanResultCallback callback) {
        scanResultCallback = callback;
    }

    public static void setDeviceCallback(BleDevice.BleDeviceConnectionCallback callback) {
        deviceCallback = callback;
    }

    public static void setInformationCallback(NiproDeviceInformationService.DeviceInformationCallback callback) {
        informationCallback = callback;
    }

    public static void setNiproCallback(NiproGlucoseMeterService.StoreRecordsCallback callback) {
        niproCallback = callback;
    }

    public static void setUA651BLECallback(UA651BLEMeasurement.MeasurementCallback callback) {
        ua651bleCallback = callback;
    }
}
