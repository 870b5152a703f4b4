/*
 * Sends debug and error messages to the Android log under one fixed tag, each prefixed with the
 * class, method and line of the code that called logDebug or logError. All six public overloads
 * funnel into outputLog. outputLog checks the level's switch, set by setShowDebug or setShowError,
 * before getStackTraceInfo builds the prefix, so a disabled level costs no stack walk.
 */
package jp.co.talratec.ble.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "KCP_BLE";
    /**
     * Both switches start on and are static, so one setter call affects every caller in the
     * process.
     */
    private static boolean isShowDebug = true;
    private static boolean isShowError = true;

    public static void setShowDebug(boolean showDebug) {
        LogUtil.isShowDebug = showDebug;
    }

    public static void setShowError(boolean showError) {
        LogUtil.isShowError = showError;
    }

    public static void logDebug() {
        outputLog(Log.DEBUG, null, null);
    }

    public static void logDebug(String message) {
        outputLog(Log.DEBUG, message, null);
    }

    public static void logDebug(String message, Throwable e) {
        outputLog(Log.DEBUG, message, e);
    }

    public static void logError() {
        outputLog(Log.ERROR, null, null);
    }

    public static void logError(String message) {
        outputLog(Log.ERROR, message, null);
    }

    public static void logError(String message, Throwable e) {
        outputLog(Log.ERROR, message, e);
    }

    private static void outputLog(int priority, String msg, Throwable tr) {
        String logString;
        // Only DEBUG and ERROR are handled; any other priority matches no case and nothing is
        // written.
        switch (priority) {
            case Log.DEBUG:
                if (isShowDebug) {
                    logString = getStackTraceInfo(msg);
                    if (tr == null) {
                        Log.d(TAG, logString);
                    } else {
                        Log.d(TAG, logString, tr);
                    }
                }
                break;
            case Log.ERROR:
                if (isShowError) {
                    logString = getStackTraceInfo(msg);
                    if (tr == null) {
                        Log.e(TAG, logString);
                    } else {
                        Log.e(TAG, logString, tr);
                    }
                }
                break;
        }
    }

    // Prefixes the message with the simple class name, method and line of the original caller
    private static String getStackTraceInfo(String msg) {
        String out = msg == null ? "" : msg;
        // Index 5 assumes a fixed call depth. The frames of the stack-trace call itself, this
        // method, outputLog and one public logDebug or logError overload lie above the caller, so
        // reaching this method by another route would report the wrong frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
        String callerClassName = caller.getClassName();
        // Keeps the text after the last dot, so "jp.co.talratec.ble.log.LogUtil" gives "LogUtil".
        // With no dot, lastIndexOf is -1 and the whole name stays. Anonymous classes keep their
        // "$1" suffix.
        String simpleClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append(simpleClassName).append("#");
        result.append(caller.getMethodName()).append(":");
        result.append(caller.getLineNumber());
        result.append("]").append(" ").append(out);
        return result.toString();
    }
}
