package jp.co.dravovel.fanction;

import java.util.EventListener;
import java.util.HashMap;

import jp.co.dravovel.pachiworldsdk.common.SPWException;

/**
 * UserAgent 取得結果を受け取るリスナーです。
 *
 * @see UserAgentManager
 *
 */
public interface UserAgentEventListener extends EventListener {
	/**
	 * UserAgent の取得に成功したときに呼び出されます。
	 *
	 * @param params
	 *             "UserAgent" に取得した文字列を格納
	 */
	void onSuccess(HashMap<String, String> params);

	/**
	 * UserAgent の取得に失敗したときに呼び出されます。
	 *
	 * @param e
	 */
	void onFailure(SPWException e);
}
