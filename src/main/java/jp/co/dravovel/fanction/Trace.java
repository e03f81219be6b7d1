/*
 * Thin wrappers over the Android log; the one-argument debug form logs under the fixed tag
 * "Trace".
 */
package jp.co.dravovel.fanction;

import android.util.Log;

/**
 * ログ出力
 */
public class Trace {
	static final String TAG = "Trace";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
