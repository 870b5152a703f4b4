/*
 * Static helpers that gate BLE use in an activity or fragment. They check whether the device has
 * the Bluetooth LE feature, whether the adapter is on and whether the runtime permissions are
 * granted, and they keep one boolean in app preferences. checkBluetoothCondition combines the
 * adapter and permission checks in that order. When one fails, it starts the matching system
 * request with REQUEST_CODE and returns false, so the caller learns the outcome in its result
 * callback and can call it again.
 */
package jp.co.talratec.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import jp.co.talratec.ble.log.LogUtil;

public class BleAccessSupport {
    /**
     * Used as the request code for both the enable-Bluetooth activity and the permission request,
     * so a result handler gets the same code from either and must tell them apart by which
     * callback fires.
     */
    public static final int REQUEST_CODE = 11111;
    private static final String TAG = "jp.co.talratec.ble.BleAccessSupport";
    private static final String UNSUPPORTED_FLAG = "unsupported_flag";

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public static boolean isBluetoothOn(Context context) {
        // A missing adapter, as on hardware without Bluetooth, counts as off rather than failing.
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void turnOnBluetooth(Activity activity, int requestCode) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The system enable prompt is launched only when Bluetooth is off; the user's answer comes
        // back through onActivityResult with requestCode.
        if (adapter == null || !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), requestCode);
        }
    }

    public static boolean isPermissions(Context context) {
        // Either coarse or fine location is enough.
        boolean isGrantedLocation = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean isGrantedBluetooth = true;
        // The three Bluetooth runtime permissions exist only from API 31 on, and below that only
        // location is checked. For example, an API 30 device with only coarse location granted
        // passes.
        if (Build.VERSION.SDK_INT >= 31) {
            isGrantedBluetooth = ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_ADVERTISE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        }
        LogUtil.logDebug("isGrantedLocation: " + isGrantedLocation + ", isGrantedBluetooth: " + isGrantedBluetooth);
        return isGrantedLocation && isGrantedBluetooth;
    }

    /**
     * Results arrive in the activity's onRequestPermissionsResult. Activity.requestPermissions is
     * an API 23 method, which the version branches guard. Below API 23 nothing is requested and
     * only an error is logged, since such permissions are granted at install.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= 31) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, requestCode);
        } else if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, requestCode);
        } else {
            LogUtil.logError("23未満の場合、アプリのインストール時に許可されているはず");
        }
    }

    public static void saveUnsupportedFlag(Activity activity, boolean flag) {
        // Uses the "ble_device_info" preferences file in private mode. apply() writes in the
        // background and does not report failure.
        SharedPreferences.Editor editor = activity.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean(UNSUPPORTED_FLAG, flag);
        editor.apply();
    }

    /**
     * Returns false when the flag was never saved.
     */
    public static boolean loadUnsupportedFlag(Activity activity) {
        return activity.getSharedPreferences("ble_device_info", Context.MODE_PRIVATE).getBoolean(UNSUPPORTED_FLAG, false);
    }

    /**
     * The adapter is checked before the permissions, so at most one system request starts per
     * call; true means both hold.
     */
    public static boolean checkBluetoothCondition(Activity activity) {
        LogUtil.logDebug("isBleSupported OK");
        if (isBluetoothOn(activity.getApplicationContext())) {
            LogUtil.logDebug("isBluetoothOn OK");
            if (isPermissions(activity.getApplicationContext())) {
                return true;
            }
            requestPermissions(activity, REQUEST_CODE);
            return false;
        }
        LogUtil.logDebug("is not BluetoothOn");
        turnOnBluetooth(activity, REQUEST_CODE);
        return false;
    }

    /**
     * Same flow as the activity version, but the checks use the fragment's context and the
     * requests are started from its host activity, so the results go to that activity.
     */
    public static boolean checkBluetoothCondition(Fragment fragment) {
        LogUtil.logDebug("isBleSupported OK");
        if (isBluetoothOn(fragment.getContext())) {
            LogUtil.logDebug("isBluetoothOn OK");
            if (isPermissions(fragment.getContext())) {
                return true;
            }
            requestPermissions(fragment.getActivity(), REQUEST_CODE);
            return false;
        }
        LogUtil.logDebug("is not BluetoothOn");
        turnOnBluetooth(fragment.getActivity(), REQUEST_CODE);
        return false;
    }
}
