/*
 * Wraps the five android.util.Log levels behind one public static isDebug switch. Setting it to
 * false silences every call made through these methods.
 */
package net.kk.yalta.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Starts true, so logging stays on until some code clears it.
     */
    public static boolean isDebug = true; // 是否输出调试信息
    

    public static void logErro(String tag, String msg) {

        if (isDebug) {
            Log.e(tag, msg);
        }

    }

    public static void logWarn(String tag, String msg) {

        if (isDebug) {
            Log.w(tag, msg);
        }

    }

    public static void logInfo(String tag, String msg) {

        if (isDebug) {
            Log.i(tag, msg);
        }

    }

    public static void logDebug(String tag, String msg) {

        if (isDebug) {
            Log.d(tag, msg);
        }

    }

    public static void logVerbose(String tag, String msg) {

        if (isDebug) {
            Log.v(tag, msg);
        }

    }
    
    

}
