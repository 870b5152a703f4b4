/*
 * Base for BLE operations that run one at a time. Each command is a Runnable whose run takes the
 * single permit of a semaphore shared by every command before calling execute, and the permit
 * comes back only through release or one of the two nested commands. A command also serves as a
 * GATT callback, but the overrides here only call the default. Subclasses override the events they
 * wait for, and BleCommandHandler forwards those events to every command in its list.
 */
package jp.co.talratec.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.talratec.ble.log.LogUtil;

public abstract class BleCommand extends BluetoothGattCallback implements Runnable {
    /**
     * Static, so one permit covers all command instances: a second run blocks in acquire until the
     * previous command's work calls release.
     */
    private static final Semaphore semaphore = new Semaphore(1);

    /**
     * Runs while holding the permit; the implementation or a later callback has to release it, or
     * the next command never starts.
     */
    protected abstract void execute();

    /**
     * Releases only when the permit is taken, which keeps the count at most one however often this
     * is called. Synchronized, so two threads cannot both see the permit taken and both release.
     */
    public static synchronized void release() {
        LogUtil.logDebug();
        if (semaphore.availablePermits() > 0) {
            LogUtil.logDebug("semaphore permits [" + semaphore.availablePermits() + "]");
            return;
        }
        LogUtil.logDebug("semaphore release");
        semaphore.release();
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Blocks the calling thread. On BleCommandHandler's single handler thread this also
            // holds back every command posted after this one.
            semaphore.acquire();
        } catch (InterruptedException e) {
            LogUtil.logError(e.getMessage());
        }
        execute();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

    /**
     * An inner class, so it is created through an existing BleCommand instance. It empties the
     * given list, which stops callback delivery to those commands when it is the handler's list.
     * It then hands the permit straight back so the next queued command can start.
     */
    public class ClearCommand extends BleCommand {
        private List<BleCommand> commands;

        public ClearCommand(List<BleCommand> commands) {
            this.commands = commands;
        }

        @Override // jp.co.talratec.ble.BleCommand
        protected void execute() {
            LogUtil.logDebug();
            this.commands.clear();
            BleCommand.semaphore.release();
        }
    }

    /**
     * Appends every command of fromCommands to toCommands and gives the permit back at once, so it
     * needs no GATT callback to finish.
     */
    public class PostCommand extends BleCommand {
        private List<BleCommand> fromCommands;
        private List<BleCommand> toCommands;

        public PostCommand(List<BleCommand> fromCommands, List<BleCommand> toCommands) {
            this.fromCommands = fromCommands;
            this.toCommands = toCommands;
        }

        @Override // jp.co.talratec.ble.BleCommand
        protected void execute() {
            LogUtil.logDebug();
            this.toCommands.addAll(this.fromCommands);
            BleCommand.semaphore.release();
        }
    }
}
