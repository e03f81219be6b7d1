package jp.co.dravovel.pachiworldsdk.store;

import java.util.EventListener;

import jp.co.dravovel.pachiworldsdk.common.SPWException;

/*-----------------------------------------------
SPWItemEventListener
------------------------------------------------
アイテムデータ更新に対するイベント処理のインタフェース
-----------------------------------------------*/

public interface SPWItemEventListener extends EventListener {
	
	/**
	 * 成功時に呼び出し
	 * @param sessionKey セッションキー
	 */
	public void onSuccess( String sessionKey );
	
	/**
	 * 失敗時に呼び出し
	 * @param exception	SPWException
	 */
	public void onFailure( SPWException exception );
	
}
