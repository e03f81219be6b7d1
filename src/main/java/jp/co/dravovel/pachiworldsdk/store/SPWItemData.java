/*
 * One owned item, with its bit ID and current stock count, as cached by SPWStore.
 */
package jp.co.dravovel.pachiworldsdk.store;

/*-----------------------------------------------
SPWItemData
------------------------------------------------
アイテムのデータクラス
-----------------------------------------------*/

public class SPWItemData {
	public int bitid; //アイテムID[bit]
	public int count; //アイテムの今のストック数
}
