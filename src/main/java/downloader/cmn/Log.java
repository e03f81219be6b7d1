/*
 * Forwards warning, error and debug messages, with the caller's tag, straight to the Android log.
 */
package downloader.cmn;

/**
 * ダウンロード用ログ出力
 */
public class Log
{
	public static void w(String tag, String msg)
	{ android.util.Log.w(tag, msg); }

	public static void e(String tag, String msg)
	{ android.util.Log.e(tag, msg); }

	public static void d(String tag, String msg)
	{ android.util.Log.d(tag, msg); }
}
