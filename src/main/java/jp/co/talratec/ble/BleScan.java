/*
 * Scans for BLE advertisements through BluetoothLeScannerCompat and keeps a list of named devices
 * with no address repeated. startScan registers scanCallback, and both single and batched results
 * flow through onScanResultBody. That method skips addresses already listed and records RSSI,
 * receive time and advertised name. It also pulls UUID, major and minor from advertisements that
 * match a fixed byte prefix, then appends the entry and notifies OnScanResult once per address.
 * getBleDeviceInfo looks entries up by name; nothing here clears the list or the address map.
 */
package jp.co.talratec.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.talratec.ble.log.LogUtil;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleScan {
    // 自機で受信したBLEデバイスリスト
    private final ArrayList<BleDeviceInfo> bleDeviceInfoList;
    /**
     * Keyed by the address string exactly as getAddress returns it, with value always 1; it guards
     * adds, while the earlier list loop matches addresses ignoring case.
     */
    private final HashMap<String, Integer> addressHash;

    /**
     * Fired only for newly added named devices; when null, new entries are still stored and only
     * logged.
     */
    private OnScanResult onScanResultCallback;
    public interface OnScanResult {
        void onScanResult(BleDeviceInfo bleDeviceInfo);
    }

	private BluetoothAdapter bluetoothAdapter;

	/**
	 * BleProvider holds callbacks of this type; BleScan itself reports through OnScanResult and
	 * never calls this one.
	 */
	public interface ScanResultCallback {
		void onScanResult(String name, int rssi);
	}

	public BleScan(Context context) {
		LogUtil.logDebug();

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// ble devices
		bleDeviceInfoList = new ArrayList<>();
		addressHash = new HashMap<>();
	}

	/**
	 * Formats the low eight bits as two uppercase hex digits, for example 10 gives "0A" and 255
	 * gives "FF"; callers mask bytes with 0xff first so a byte of -1 becomes 255 rather than a
	 * negative value.
	 */
	private String IntToHex2(int d) {
        LogUtil.logDebug();

		char[] ch = new char[2];

		ch[0] = Character.forDigit((d >> 4) & 0xF, 16);
		ch[1] = Character.forDigit((d) & 0xF, 16);
		String s = new String(ch);
		// Character.forDigit yields lowercase letters, hence the uppercase conversion.
		return s.toUpperCase();
	}

    public boolean startScan() {
        LogUtil.logDebug();

        // A non-zero report delay makes results arrive in batches of about one second through
        // onBatchScanResults; setLegacy(false) also accepts extended advertisements.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setLegacy(false)   // bluetooth5
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(true)
                .build();

        // Passing null filters reports every advertiser nearby.
        BluetoothLeScannerCompat.getScanner().startScan(null, scanSettings, scanCallback);

		// Returns true without checking whether the scan actually started; failures surface only
		// as a logged onScanFailed.
		return true;
	}

	public boolean stopScan() {
        LogUtil.logDebug();

        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);

		return true;
	}

	/**
	 * Returns the first stored entry whose advertised name equals name, skipping entries without a
	 * device or name; a null argument never matches and gives null.
	 */
	public BleDeviceInfo getBleDeviceInfo(String name) {
        LogUtil.logDebug();

		for (BleDeviceInfo bleDeviceInfo : bleDeviceInfoList) {
			BluetoothDevice device = bleDeviceInfo.bluetoothDevice;
			String deviceName = bleDeviceInfo.name;

			if (device != null && deviceName != null) {
			    if (deviceName.equals(name)) {
                    return bleDeviceInfo;
                }
			}
		}

		return null;
	}

	private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            LogUtil.logDebug();
            onScanResultBody(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.logDebug("errorCode:" + errorCode);
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            LogUtil.logDebug(results.toString());

            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                onScanResultBody(result);
            }
        }
    };

    private void onScanResultBody(ScanResult result) {
        // Taken before any checks, so the stored time is when the result was processed.
        Date receiveTime = new Date();

        final BleDeviceInfo foundDeviceInfo = new BleDeviceInfo();
        final BluetoothDevice device = result.getDevice();

        boolean sameAddress = false;
        String address = device.getAddress();
        // Case-insensitive address match against stored entries; a hit means this result is
        // ignored entirely, including its RSSI and time.
        for (BleDeviceInfo bleDeviceInfo : bleDeviceInfoList) {
            BluetoothDevice dev = bleDeviceInfo.bluetoothDevice;
            if (address == null || dev == null) {
                continue;
            }
            if (address.equalsIgnoreCase(dev.getAddress())) {
                LogUtil.logDebug("onScanResultBody: same address [" + dev.getName() + " " + dev.getAddress() + "]");
                sameAddress = true;
                break;
            }
        }
        if (!sameAddress) {
            foundDeviceInfo.bluetoothDevice = device;
            foundDeviceInfo.receivedSignalStrength = result.getRssi();
            foundDeviceInfo.received_time = receiveTime;

            ScanRecord record = result.getScanRecord();
            if (record != null) {
                foundDeviceInfo.name = record.getDeviceName();

                byte[] scanData = record.getBytes();

                // Requiring more than 30 bytes keeps every index read below, up to 28, in range.
                if (scanData.length > 30) {
                    // Only advertisements with these four bytes at offsets 5 to 8 get UUID, major
                    // and minor; others keep those fields unset.
                    if ((scanData[5] == (byte) 0x4c) &&
                            (scanData[6] == (byte) 0x00) &&
                            (scanData[7] == (byte) 0x02) &&
                            (scanData[8] == (byte) 0x15)) {
                        // Bytes 25 and 26 form major as four hex digits, so 0x01 then 0x2C gives
                        // "012C"; bytes 27 and 28 form minor the same way.
                        String major = IntToHex2(scanData[25] & 0xff) + IntToHex2(scanData[26] & 0xff);
                        String minor = IntToHex2(scanData[27] & 0xff) + IntToHex2(scanData[28] & 0xff);

                        // Bytes 9 to 24 become a 32-digit hex string split 8-4-4-4-12 with
                        // hyphens.
                        String uuid =
                                IntToHex2(scanData[9] & 0xff) + IntToHex2(scanData[10] & 0xff) + IntToHex2(scanData[11] & 0xff) + IntToHex2(scanData[12] & 0xff) + "-" +
                                        IntToHex2(scanData[13] & 0xff) + IntToHex2(scanData[14] & 0xff) + "-" +
                                        IntToHex2(scanData[15] & 0xff) + IntToHex2(scanData[16] & 0xff) + "-" +
                                        IntToHex2(scanData[17] & 0xff) + IntToHex2(scanData[18] & 0xff) + "-" +
                                        IntToHex2(scanData[19] & 0xff) + IntToHex2(scanData[20] & 0xff) + IntToHex2(scanData[21] & 0xff) + IntToHex2(scanData[22] & 0xff) + IntToHex2(scanData[23] & 0xff) + IntToHex2(scanData[24] & 0xff);

                        foundDeviceInfo.major = major;
                        foundDeviceInfo.minor = minor;
                        foundDeviceInfo.uuid = uuid;
                    }
                }

                // チェック処理 すでに同じアドレス(BluetoothDevice)がリストに存在するかどうか
                if (foundDeviceInfo.name != null) {
                    // Second de-duplication by exact address string, so each address is added and
                    // reported at most once.
                    if (! addressHash.containsKey(foundDeviceInfo.bluetoothDevice.getAddress())) {
                        LogUtil.logDebug("add ble device [" + foundDeviceInfo.bluetoothDevice.getAddress() + "]");

                        addressHash.put(foundDeviceInfo.bluetoothDevice.getAddress(), 1);

                        bleDeviceInfoList.add(foundDeviceInfo);

                        if (onScanResultCallback != null) {
                            onScanResultCallback.onScanResult(foundDeviceInfo);
                        }
                        else {
                            LogUtil.logDebug("no onScanResultCallback");
                        }
                    }
                    else {
                        LogUtil.logDebug("already exist [" + foundDeviceInfo.bluetoothDevice.getAddress() + "]");
                    }
                }
                else {
                    // Nameless results are never stored, so the same device is weighed again on
                    // later reports and can be added once it advertises a name.
                    LogUtil.logDebug("no name [" + foundDeviceInfo.bluetoothDevice.getAddress() + "]");
                }
            }
        }
    }

	/**
	 * May be set or replaced while scanning; only entries added after the call are reported to it.
	 */
	public void setOnScanResultCallback(OnScanResult callback) {
		this.onScanResultCallback = callback;
	}
}
