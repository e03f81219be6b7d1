package downloader.debug;

import downloader.cmn.Log;

/**
 * The flag is static and shared, and DownloadTask.setSettings overwrites it, so the last settings
 * applied decide whether anything is logged.
 */
public class Debug
{
		//!< デバッグフラグ
		private static boolean mIsDebug = false;

		/**
		 * デバッグフラグを設定
		 *
		 * @param flag：デバッグ要否
		 */
		public static void setDebugFlag(boolean flag)
		{ mIsDebug = flag; }

		/**
		 * デバッグフラグ取得
		 *
		 * @return boolean
		 */
		public static boolean isDebug() {
			return mIsDebug;
		}

		/**
		 * ログを出力(W)
		 *
		 * @param tag
		 * @param msg
		 */
		public static void logW(String tag, String msg) {
			if (isDebug())
			{ Log.w(tag, msg); }
		}

		/**
		 * ログを出力(E)
		 *
		 * @param tag
		 * @param msg
		 */
		public static void logE(String tag, String msg) {
			if (isDebug())
			{ Log.e(tag, msg); }
		}

		/**
		 * ログを出力(D)
		 *
		 * @param tag
		 * @param msg
		 */
		public static void logD(String tag, String msg) {
			if (isDebug())
			{ Log.d(tag, msg); }
		}
}
