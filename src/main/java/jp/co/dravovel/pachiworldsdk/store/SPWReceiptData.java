/*
 * Receipt handed to payment listeners: a session key, the requested item ID, and a count that
 * SPWStore's buyItem sets to 1.
 */
package jp.co.dravovel.pachiworldsdk.store;

/*-----------------------------------------------
SPWReceiptData
------------------------------------------------
購入時の引換券クラス
-----------------------------------------------*/
public class SPWReceiptData {
	public String sessionKey;
	public String itemID;
	public int count;
	
	public SPWReceiptData( String skey, String id, int co ){
		sessionKey = skey;
		itemID = id;
		count = co;
	}

}
