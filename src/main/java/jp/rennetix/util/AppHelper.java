/*
 * Static helpers for null checks, logging and unit conversion. Each log method goes through
 * showLog, which writes only while AppUtility's debug flag is set. The byte conversions use base
 * 1024, and every conversion uses integer arithmetic, so division truncates.
 */
package jp.rennetix.util;

import android.util.Log;

public class AppHelper {
    public static final boolean isNull(Object obj) {
        return obj == null;
    }

    public static final boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static final void logv(String tag, String msg) {
        showLog(Log.VERBOSE, tag, msg);
    }

    public static final void logi(String tag, String msg) {
        showLog(Log.INFO, tag, msg);
    }

    public static final void logd(String tag, String msg) {
        showLog(Log.DEBUG, tag, msg);
    }

    public static final void logw(String tag, String msg) {
        showLog(Log.WARN, tag, msg);
    }

    public static final void loge(String tag, String msg) {
        showLog(Log.ERROR, tag, msg);
    }

    /**
     * type is an android.util.Log priority. Nothing is written unless the AppUtility debug flag is
     * on. An unknown type writes a fixed error line instead.
     */
    public static final void showLog(int type, String tag, String msg) {
        // The flag is read on each call, so AppUtility.setDebug takes effect on the very next log
        // call.
        if (AppUtility.isUtilityDebug()) {
            switch (type) {
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    return;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    return;
                case Log.INFO:
                    Log.i(tag, msg);
                    return;
                case Log.WARN:
                    Log.w(tag, msg);
                    return;
                case Log.ERROR:
                    Log.e(tag, msg);
                    return;
                default:
                    Log.e("LogError", "NotFoundLogType");
                    return;
            }
        }
    }

    public static long byte2KByte(long _byte) {
        // Integer division drops the remainder, so 1500 bytes gives 1 KB.
        return _byte / 1024;
    }

    public static long byte2MByte(long _byte) {
        // Truncates at both steps: 2,097,151 bytes gives 2047 KB, which gives 1 MB.
        return byte2KByte(_byte) / 1024;
    }

    public static long KByte2byte(long _KByte) {
        return 1024 * _KByte;
    }

    public static long MByte2byte(long _MByte) {
        return KByte2byte(_MByte) * 1024;
    }

    public static int sec2Min(int sec) {
        // Drops the leftover seconds: 119 seconds gives 1 minute. AppProgressDialog gets the
        // seconds part separately with % 60.
        return sec / 60;
    }

    public static int min2Sec(int min) {
        // AppProgressDialog uses min2Sec(9999) = 599,940 seconds as its unknown remaining time.
        return min * 60;
    }
}
