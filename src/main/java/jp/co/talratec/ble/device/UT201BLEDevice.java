/*
 * Manages Bluetooth LE connections to body-temperature devices recognised by name, keeps one
 * shared instance per hardware address, and stores the chosen device's name and serial number in
 * app preferences. A connection starts by resetting per-connection state and queueing a connection
 * command on the instance's command handler. It then opens a GATT client that uses that handler as
 * its callback. When the link comes up, the command creates the service objects and starts service
 * discovery; when the link drops, the client is closed and a reconnect through connect() is handed
 * to the handler. Service events reach callers through inner callbacks that forward to whichever
 * outer callbacks are set at that moment.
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
import jp.co.talratec.ble.service.UT201BLEBatteryService;
import jp.co.talratec.ble.service.UT201BLECustomService;
import jp.co.talratec.ble.service.UT201BLEDeviceInformationService;
import jp.co.talratec.ble.service.UT201BLEThermometerService;

/**
 * A class for connection with BLE device named "UT-201BLE".
 */
public class UT201BLEDevice extends BleDevice {

    /**
     * isCompatibleWith checks these names by substring; their order does not change the result,
     * since any single match returns true.
     */
    private static final String[] DEVICE_NAME_ARRAY = {"UT-201BLE", "NSM-1BLE", "UT201BLE"};

    /**
     * Instances keyed by Bluetooth hardware address; every read and write of this map happens
     * while holding the map's own lock, so the static lookups and bulk operations can be called
     * from different threads.
     */
    private static final HashMap<String, UT201BLEDevice> instances = new HashMap<>();

    private BluetoothDevice device;
    /**
     * Current GATT client, or null when none is open; each connect path replaces it, and
     * disconnect closes it and sets it back to null.
     */
    private BluetoothGatt gatt;

    /**
     * Context from the last connect call, reused when the handler triggers a reconnect after the
     * link drops.
     */
    private Context context;
    /**
     * One handler per instance; it queues commands and is also the GATT callback passed to
     * connectGatt.
     */
    private final BleCommandHandler commandHandler = new BleCommandHandler();

    /**
     * Service objects last for one connection only: every connect path and disconnect set them
     * back to null, and they are created again once the link is up.
     */
    private UT201BLEDeviceInformationService serviceDeviceInformation;
    private UT201BLEBatteryService serviceBattery;
    private UT201BLEThermometerService serviceThermometer;
    private UT201BLECustomService serviceCustom;

    /**
     * Callbacks supplied by the caller; while they are null, events are only logged.
     */
    private UT201BLEDeviceInformationService.DeviceInformationCallback outerDeviceInformationCallback;
    private UT201BLEMeasurement.MeasurementCallback outerMeasurementCallback;

    /**
     * Private so that instances come only from getInstance, which keeps at most one per address.
     */
    private UT201BLEDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Get or create {@code UT201BLEDevice} instance.
     *
     * @param device {@code BluetoothDevice} to be connected.
     * @return {@code UT201BLEDevice} instance
     */
    public static UT201BLEDevice getInstance(BluetoothDevice device) {
        LogUtil.logDebug();

        // The check and the insert happen under the same lock, so two threads asking for the same
        // address cannot each create an instance. When an address is already present, the existing
        // instance is returned even if a different BluetoothDevice object is passed, and its
        // stored device is not replaced.
        synchronized (instances) {
            if (instances.containsKey(device.getAddress())) {
                LogUtil.logDebug("作成済み UT201BLEDevice");
                return instances.get(device.getAddress());
            }
            LogUtil.logDebug("新規作成 UT201BLEDevice");
            UT201BLEDevice instance = new UT201BLEDevice(device);
            instances.put(device.getAddress(), instance);
            return instance;
        }
    }

    /**
     * A null deviceName matches nothing. A name such as "UT-201BLE 12345" matches because
     * contains() is used rather than equals().
     */
    public static boolean isCompatibleWith(String deviceName) {
        LogUtil.logDebug();
        for (String compatibleName : DEVICE_NAME_ARRAY) {
            if (deviceName != null && deviceName.contains(compatibleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get {@code UT201BLEDevice} instance created with found device.
     *
     * @param deviceName device name
     * @return {@code UT201BLEDevice} instance created with found device.
     */
    private static UT201BLEDevice getInstance(String deviceName) {
        LogUtil.logDebug();
        if (deviceName == null) {
            return null;
        }

        synchronized (instances) {
            // Uses exact equality with the stored device's name, unlike the substring test in
            // isCompatibleWith. If several instances share the name, the first one met in HashMap
            // iteration order is returned, and that order is not defined; the method returns null
            // when nothing matches.
            for (Map.Entry<String, UT201BLEDevice> entry : instances.entrySet()) {
                UT201BLEDevice instance = entry.getValue();
                if (deviceName.equals(instance.device.getName())) {
                    return instance;
                }
            }
            return null;
        }
    }

    /**
     * Save device name to shared preference.
     *
     * @param deviceName device name
     * @param context    {@code Context}
     */
    public static void saveDeviceName(String deviceName, Context context) {
        LogUtil.logDebug();
        // Name and serial number share the "ble_device_info" file under different keys; apply()
        // updates memory at once, so loadDeviceName sees the new value immediately, while the disk
        // write happens later.
        SharedPreferences pref = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("ble_body_temperature_device_name", deviceName);
        edit.apply();
    }

    /**
     * Load device name from shared preference.
     *
     * @param context {@code Context}
     * @return device name
     */
    public static String loadDeviceName(Context context) {
        LogUtil.logDebug();
        SharedPreferences pref = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        // Returns null when no name has been saved, or after clearDeviceName.
        return pref.getString("ble_body_temperature_device_name", null);
    }

    /**
     * Clear the device name of shared preference.
     *
     * @param context {@code Context}
     */
    public static void clearDeviceName(Context context) {
        LogUtil.logDebug();
        // The saved name is looked up among existing instances, so a matching device in this
        // process is disconnected first; if no instance carries that name, only the preference is
        // cleared.
        UT201BLEDevice instance = getInstance(loadDeviceName(context));
        if (instance != null) {
            instance.disconnect();
        }

        SharedPreferences pref = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Putting null for a key removes it from SharedPreferences, so loadDeviceName returns null
        // afterwards.
        edit.putString("ble_body_temperature_device_name", null);
        edit.apply();
    }

    /**
     * Save device serial number to shared preference.
     *
     * @param context {@code Context}
     * @param number  serial number
     */
    public static void saveSerialNumber(Context context, String number) {
        SharedPreferences pref = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("ble_device_serial_number_body_temperature", number);
        edit.apply();
    }

    /**
     * Load device serial number from shared preference.
     *
     * @param context {@code Context}
     * @return serial number
     */
    public static String loadSerialNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE);
        // Returns null when no serial number has been stored.
        return pref.getString("ble_device_serial_number_body_temperature", null);
    }

    /**
     * Cancel pending connection.
     */
    public static void cancelWaitConnect() {
        LogUtil.logDebug();
        synchronized (instances) {
            // Only the command queues are cleared here; this method does not touch any instance's
            // GATT client.
            instances.forEach((address, device) -> device.commandHandler.clear());
        }
    }

    /**
     * Add command.
     */
    public void addCommand(BleCommand command) {
        commandHandler.addCommand(command);
    }

    /**
     * Add and execute command.
     */
    public void addAndPostCommand(BleCommand command) {
        commandHandler.addAndPostCommand(command);
    }

    /**
     * connect device and initial setting.
     *
     * @param context {@code Context}
     * @return always true
     */
    public boolean connectWithInitialize(Context context) {
        LogUtil.logDebug();
        if (device == null) {
            LogUtil.logError("device or gatt is null");
        } else {
            // The earlier connection's client is closed before a new one replaces it.
            disconnect();
            serviceDeviceInformation = null;
            serviceBattery = null;
            serviceThermometer = null;
            serviceCustom = null;

            BleCommand.release();

            // The queue is emptied before the connection command is added, so commands left from
            // an earlier connection do not run against the new one.
            commandHandler.clear();

            // Stored so that a reconnect triggered by a later drop uses the same context.
            this.context = context;

            // Added before connectGatt, so the connection command is already on the handler before
            // the client can report any state change.
            addCommand(commandConnectGattWithInitialize);
            // autoConnect false makes a direct connection attempt, unlike connect(), which passes
            // true.
            gatt = device.connectGatt(this.context, false, commandHandler);
            LogUtil.logDebug("gatt " + (gatt != null));
        }
        return true;
    }

    /**
     * Command used by connectWithInitialize; unlike commandConnectGatt, it also creates the device
     * information service and wires its callback, so device information events can reach the
     * caller.
     */
    private final BleCommand commandConnectGattWithInitialize
            = new BleCommand() {
        @Override
        protected void execute() {
            // Nothing is sent here; the work happens in onConnectionStateChange once the client
            // reports a state.
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(
                BluetoothGatt gatt
                , int status
                , int newState) {
            LogUtil.logDebug();
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // The caller is told about the connection before service setup and discovery
                    // begin.
                    innerDeviceConnectionCallback.onConnect();
                    // Service setup and discovery are posted as a separate command on the handler
                    // rather than run inside this GATT callback.
                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            // Each service is created only if it is missing; because every connect
                            // path nulls them, they are normally new for each connection.
                            if (serviceDeviceInformation == null) {
                                serviceDeviceInformation = new UT201BLEDeviceInformationService(UT201BLEDevice.this);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UT201BLEBatteryService(UT201BLEDevice.this);
                            }
                            serviceDeviceInformation.setCallback(innerDeviceInformationCallback);
                            serviceBattery.setCallback(innerDeviceConnectionCallback);
                            if (serviceThermometer == null) {
                                // innerMeasurementCallback reads outerMeasurementCallback on every
                                // measurement, so a callback set later still applies.
                                serviceThermometer = new UT201BLEThermometerService(UT201BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceCustom == null) {
                                serviceCustom = new UT201BLECustomService(UT201BLEDevice.this);
                            }

                            // On failure, this code only logs and calls BleCommand.release(); it
                            // does not retry discovery.
                            if (gatt.discoverServices()) {
                                LogUtil.logDebug("discoverServices success");
                            } else {
                                LogUtil.logDebug("failed to discoverServices");
                                BleCommand.release();
                            }
                        }

                    });
                    break;
                case BluetoothProfile.STATE_DISCONNECTED: {
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    // On a drop, the client is closed and a reconnect through connect() is
                    // registered, so the next attempt uses autoConnect true and skips the device
                    // information service, even when the first connection came from
                    // connectWithInitialize.
                    disconnectWithConnect();
                    innerDeviceConnectionCallback.onDisconnect();
                }
                break;
                default: {
                    // Connecting and disconnecting states are only logged.
                    LogUtil.logDebug("STATE_other");
                }
                break;
            }
        }

    };

    /**
     * connect device.
     *
     * @param context {@code Context}
     * @return false if there is no device, otherwise true
     */
    public boolean connect(Context context) {
        LogUtil.logDebug();
        if (device == null) {
            LogUtil.logError("device or gatt is null");
            return false;
        }
        // Any previous connection is dropped and its client closed before a new one is opened.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceThermometer = null;
        serviceCustom = null;

        BleCommand.release();

        commandHandler.clear();

        this.context = context;

        // Same order as in connectWithInitialize: queue the command first, then open the client.
        addCommand(commandConnectGatt);
        // autoConnect true lets the system keep trying in the background until the device is
        // reachable.
        gatt = device.connectGatt(this.context, true, commandHandler);
        LogUtil.logDebug("gatt " + (gatt != null));
        return true;
    }

    /**
     * Command used by connect() and by reconnects after a drop; it sets up the thermometer,
     * battery and custom services but no device information service.
     */
    private final BleCommand commandConnectGatt
            = new BleCommand() {
        @Override
        protected void execute() {
            LogUtil.logDebug();
        }

        @Override
        public void onConnectionStateChange(
                BluetoothGatt gatt
                , int status
                , int newState) {
            LogUtil.logDebug();
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    innerDeviceConnectionCallback.onConnect();
                    commandHandler.postCommand(new BleCommand() {
                        @Override
                        protected void execute() {
                            if (serviceThermometer == null) {
                                serviceThermometer = new UT201BLEThermometerService(UT201BLEDevice.this, innerMeasurementCallback);
                            }
                            if (serviceBattery == null) {
                                serviceBattery = new UT201BLEBatteryService(UT201BLEDevice.this);
                            }
                            // Battery events go to the same connection callback that receives the
                            // connect and disconnect notices.
                            serviceBattery.setCallback(innerDeviceConnectionCallback);
                            if (serviceCustom == null) {
                                serviceCustom = new UT201BLECustomService(UT201BLEDevice.this);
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
                case BluetoothProfile.STATE_DISCONNECTED: {
                    LogUtil.logDebug("STATE_DISCONNECTED");
                    disconnectWithConnect();
                    innerDeviceConnectionCallback.onDisconnect();
                }
                break;
                default: {
                    LogUtil.logDebug("STATE_other");
                }
                break;
            }
        }
    };

    /**
     * Disconnect device.
     */
    private void disconnect() {
        LogUtil.logDebug();
        // disconnect() asks the link to drop and close() then releases the client; because gatt is
        // set to null, a second call leaves the client alone and only clears the services again.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        serviceDeviceInformation = null;
        serviceBattery = null;
        serviceThermometer = null;
        serviceCustom = null;
    }

    /**
     * Disconnect device then connect again.
     */
    private void disconnectWithConnect() {
        LogUtil.logDebug();
        disconnect();
        // The reconnect is not started here; the handler receives a delegate that calls connect
        // with the stored context and decides when to run it.
        commandHandler.connectAfterCallback(new BleCommandHandler.BleDeviceConnectionDelegate() {
            @Override
            public void connect() {
                UT201BLEDevice.this.connect(UT201BLEDevice.this.context);
            }
        });
    }

    /**
     * Disconnect all devices.
     */
    public static void disconnectAll() {
        LogUtil.logDebug();
        // Each instance's client is closed and its services dropped; command queues and saved
        // preferences are left as they are, and this method itself registers no reconnect.
        synchronized (instances) {
            Set<String> keys = instances.keySet();
            for (String key : keys) {
                UT201BLEDevice device = instances.get(key);
                device.disconnect();
            }
        }
    }

    /**
     * Always logs the measurement, then forwards it only if an outer callback is set at that
     * moment.
     */
    private final UT201BLEMeasurement.MeasurementCallback innerMeasurementCallback = new UT201BLEMeasurement.MeasurementCallback() {
        @Override
        public void addMeasurement(UT201BLEMeasurement measurement) {
            LogUtil.logDebug(measurement.toString());
            if (outerMeasurementCallback != null) {
                outerMeasurementCallback.addMeasurement(measurement);
            }
        }
    };

    /**
     * Set measurement callback. Caller must to clear("null") when finish using this class.
     *
     * @param callback MeasurementCallback. If arg is null, callback is cleared.
     */
    public void setMeasurementCallback(UT201BLEMeasurement.MeasurementCallback callback) {
        // Takes effect for the next measurement without reconnecting, because the thermometer
        // service holds the inner callback, not this one.
        outerMeasurementCallback = callback;
    }

    /**
     * Each of the six reads is logged and then forwarded if an outer callback is set; reads that
     * arrive while none is set are not kept.
     */
    private final UT201BLEDeviceInformationService.DeviceInformationCallback innerDeviceInformationCallback = new UT201BLEDeviceInformationService.DeviceInformationCallback() {
        @Override
        public void onManufacturerNameRead(String value) {
            LogUtil.logDebug(value);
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
     * Set device information callback. Caller must to clear("null") when finish using this class.
     *
     * @param callback DeviceInformationCallback. If arg is null, callback is cleared.
     */
    public void setDeviceInformationCallback(UT201BLEDeviceInformationService.DeviceInformationCallback callback) {
        // This callback only fires for connections opened with connectWithInitialize, because
        // connect() never creates the device information service.
        outerDeviceInformationCallback = callback;
    }

}
