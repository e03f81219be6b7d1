/*
 * One catalog entry (bit ID, price, name and content) as parsed by SPWStore.updateItemInfoList.
 */
package jp.co.dravovel.pachiworldsdk.store;

/*-----------------------------------------------
SPWItemInfo
------------------------------------------------
アイテムの内容クラス
-----------------------------------------------*/
public class SPWItemInfo {
	public int bitid;
	public int price;
	public String name;
	public String content;
}
