/*
 * Bridges one GATT callback to many BLE commands and runs those commands in order on a dedicated
 * background thread. Commands are registered in a shared list, posted to a Handler, or both. Each
 * GATT event is fanned out to every registered command while the list is locked. An optional
 * delegate receives a single connect call on the next connection state change.
 */
package jp.co.talratec.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.talratec.ble.log.LogUtil;

public class BleCommandHandler extends BluetoothGattCallback {
    /**
     * One-shot: set by connectAfterCallback and cleared after its connect call.
     */
    private BleDeviceConnectionDelegate connectionDelegate;
    /**
     * Bound to the looper of the thread started in the constructor, so posted commands run one
     * after another on that thread, never on the caller's.
     */
    private final Handler handler;
    /**
     * Synchronized wrapper. Iteration still needs a synchronized block on the list itself, which
     * each callback below takes, so an add from another thread waits until delivery ends.
     */
    private final List<BleCommand> commands = Collections.synchronizedList(new ArrayList<>());

    public interface BleDeviceConnectionDelegate {
        void connect();
    }

    /**
     * Returns the live list, not a copy, so a ClearCommand or PostCommand built on it changes
     * which commands receive callbacks.
     */
    public List<BleCommand> getCommands() {
        LogUtil.logDebug();
        return this.commands;
    }

    public BleCommandHandler() {
        LogUtil.logDebug();
        HandlerThread handlerThread = new HandlerThread("BleCommandHandlerThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Registers the command for callbacks without running it; its execute starts only once it is
     * also posted.
     */
    public void addCommand(BleCommand command) {
        LogUtil.logDebug();
        this.commands.add(command);
    }

    /**
     * Order matters here: the command is in the list before it can run, so callbacks caused by its
     * execute already reach it.
     */
    public void addAndPostCommand(BleCommand command) {
        LogUtil.logDebug();
        this.commands.add(command);
        this.handler.post(command);
    }

    public void postCommand(BleCommand command) {
        LogUtil.logDebug();
        this.handler.post(command);
    }

    public void clear() {
        LogUtil.logDebug();
        // A null token removes every pending post and message, so commands queued but not yet
        // started never run; a command already running is not stopped.
        this.handler.removeCallbacksAndMessages(null);
        this.commands.clear();
    }

    /**
     * The delegate fires on the next connection state change, whatever its status or state, after
     * the commands have been notified.
     */
    public void connectAfterCallback(BleDeviceConnectionDelegate connectionDelegate) {
        this.connectionDelegate = connectionDelegate;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        // Commands see each event in the order they were added. A command must not change this
        // list from inside its callback, since the iterator would throw
        // ConcurrentModificationException.
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onConnectionStateChange(gatt, status, newState);
            }
        }
        BleDeviceConnectionDelegate bleDeviceConnectionDelegate = this.connectionDelegate;
        if (bleDeviceConnectionDelegate != null) {
            bleDeviceConnectionDelegate.connect();
            // Cleared after the call, so a later state change does not call it again unless
            // connectAfterCallback sets it anew.
            this.connectionDelegate = null;
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onServicesDiscovered(gatt, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onCharacteristicRead(gatt, characteristic, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onDescriptorRead(gatt, descriptor, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onReliableWriteCompleted(gatt, status);
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    }

    /**
     * As in the other callbacks, the logged size is read before the lock is taken, so it can
     * differ from the number of commands actually notified.
     */
    @Override // android.bluetooth.BluetoothGattCallback
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        LogUtil.logDebug("[" + this.commands.size() + "]");
        synchronized (this.commands) {
            for (BleCommand command : this.commands) {
                command.onMtuChanged(gatt, mtu, status);
            }
        }
    }
}
