/*
 * Calls the server's getversionup endpoint with the session key and the current version. It parses
 * the JSON reply into SPWVersionData and wraps that, with the current version, in an
 * SPWVersionResultData that decides whether to update. Connection failures are rethrown as
 * SPWException with the connection error code, and JSON parse failures as SPWException(-101).
 */
package jp.co.dravovel.pachiworldsdk.version;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnection;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnectionException;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バージョンアップ判定クラス
 */
public class SPWVersionUp {
	// バージョンアップAPI
	private static final String API_VERSION_UP = "getversionup";
	// デバッグログタグ
	private static final String TAG = "VERSION_UP";

	/**
	 * 取得情報パーサー
	 * @param data	JSON
	 * @return 取得データ
	 */
	private SPWVersionData createGetData(JSONObject data)
		throws JSONException
	{
		SPWVersionData ret = new SPWVersionData();

		// Each getString or getInt throws JSONException if its key is missing or mistyped, and
		// getVersionUpData turns that into SPWException(-101).
		ret.skey = data.getString("skey");
		ret.up = data.getInt("up");
		ret.ver = data.getString("ver");
		ret.url = data.getString("url");

		// セッションキーはログに出さない
		SPWDebug.LogW(TAG,"skey:***" +
				" up:" + Integer.toString(ret.up) +
				" ver:" + ret.ver +
				" url:" + ret.url);

		return ret;
	}

	/**
	 * システムバージョン取得APIを呼び出す
	 * @param skey			セッションキー
	 * @param userAgent		UA
	 * @param version		バージョン
	 * @return 取得情報
	 */
	public SPWVersionResultData getVersionUpData(String skey, String userAgent, String version)
		throws SPWException
	{
		String api = SPWCmnData.getServerURL() + API_VERSION_UP;
		SPWDebug.LogW(TAG, "バージョンアップ取得開始");
		SPWDebug.LogW(TAG, "api      : " + api);
		SPWDebug.LogW(TAG, "skey     : ***");

		SPWHttpsConnection connection = new SPWHttpsConnection();

		JSONObject obj = null;
		try {
			// POSTリクエスト送信
			String post = "skey=" + skey + "&ver=" + version;
			// Sends skey and ver as form fields joined into one string.
			obj = connection.postJSON(api, post, userAgent);
		} catch (SPWException e) {
			throw e;
		} catch (SPWHttpsConnectionException e) {
			e.print();
			throw new SPWException(e.getErrCode());
		}

		SPWVersionData data = null;
		// A null reply throws nothing here: data stays null, the result gets an empty server
		// version, and its IsError returns true.
		if (obj != null) {
			try {
				// JSONデータパース
				data = createGetData(obj);
			} catch (JSONException e) {
				throw new SPWException(-101);
			}
		} else {
			SPWDebug.LogW(TAG, "data is null.");
		}

		SPWDebug.LogW(TAG, "バージョンアップ取得終了");

		// バージョンアップデータを取得
		return new SPWVersionResultData(version, data);
	}
}
