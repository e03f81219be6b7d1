package jp.co.dravovel.pachiworldsdk.store;

import java.util.EventListener;

import jp.co.dravovel.pachiworldsdk.common.SPWException;

/*-----------------------------------------------
SPWPaymentEventListener
------------------------------------------------
アイテムデータ購入に対するイベント処理のインタフェース
-----------------------------------------------*/

public interface SPWPaymentEventListener extends EventListener {
	
	/**
	 * 成功時に呼び出し
	 * @param receiptData 引換券データ
	 */
	public void onSuccess( SPWReceiptData receiptData );
	
	/**
	 * 失敗時に呼び出し
	 * @param exception	SPWException
	 */
	public void onFailure( SPWException exception );
	
}
