/*
 * Keeps the expansion file's path and a download flag in static fields, mirrored to the private
 * "userData" SharedPreferences under DOWNLOAD_PATH and DOWNLOAD_STATUS. The constructor loads both
 * values, and each setter updates its field and then writes it through with commit(). Because the
 * fields are static, every instance shares the last loaded or set values.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * OBBダウンロードファイル保持クラス
 *
 */
public class SPWExpansionFile {
	// デバッグ用
	public static final String kTAG = "SPWExpansionFile";				// TAG
	public static final boolean kSHOW_LOG = false;						// Log表示有無

	// State
	private static Activity m_activity = null;							// アクティビティ
	/**
	 * Empty string when no path has been saved.
	 */
	private static String exPath;										// ダウンロードファイルパス
	/**
	 * False when nothing has been saved. The download activity sets it to true at its CHECK step,
	 * before the download starts.
	 */
	private static boolean IsDownload;									// ダウンロード済みかどうかの判定フラグ


	/**
	 * Expansionファイル初期化　コンストラクタ
	 */
	public SPWExpansionFile(Activity activity) {
		// Used only to open the preferences; the last constructed instance's Activity is the one
		// used.
		m_activity = activity;

		// ダウンロードファイルパス読み込み
		loadFilePath();

		// ダウンロード済みかどうかの判定フラグ読み込み
		loadDownloadStatus();
	}




	/**
	 *ダウンロードファイルパス格納
	 */
	public void setFilePath(String val) {
		exPath = val;

		// プリファレンスに保存
		saveFilePath(exPath);
	}

	/**
	 * ダウンロードファイルパス取得
	 */
	public String getFilePath() {
		return exPath;
	}

	public void saveFilePath(String path) {
		// アプリ内プリファレンス保持
		SharedPreferences pref = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("DOWNLOAD_PATH", path);
		// commit() writes synchronously on the calling thread before returning, and its success
		// result is ignored.
		editor.commit();
	}

	public void loadFilePath() {
		// 保存されたダウンロードファイルパスを読み込む
		SharedPreferences pref = m_activity.getSharedPreferences("userData",Context.MODE_PRIVATE);
		// Defaults to "" when the key is missing.
		String path = pref.getString("DOWNLOAD_PATH", "");
		exPath = path;
	}

	/**
	 * ダウンロード済み判定フラグセット
	 */
	public void setIsDownload(boolean val) {
		IsDownload = val;

		// プリファレンスに保存
		saveDownloadStatus(IsDownload);
	}

	/**
	 * ダウンロード済み判定フラグ取得
	 */
	public boolean IsDownload() {
		return IsDownload;
	}

	public void saveDownloadStatus(boolean status) {
		// アプリ内プリファレンス保持
		SharedPreferences pref = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("DOWNLOAD_STATUS", status);
		editor.commit();
	}

	public void loadDownloadStatus() {
		// 保存されたダウンロード状態を読み込む
		SharedPreferences pref = m_activity.getSharedPreferences("userData",Context.MODE_PRIVATE);
		// Defaults to false when the key is missing.
		boolean status = pref.getBoolean("DOWNLOAD_STATUS", false);
		IsDownload = status;
	}
}
