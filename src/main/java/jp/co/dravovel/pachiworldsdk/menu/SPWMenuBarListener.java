/*
 * Callbacks that a menu bar host implements, plus the error codes for onError.
 */
package jp.co.dravovel.pachiworldsdk.menu;

/**
 * メニューバーリスナ
 */
public interface SPWMenuBarListener {
    // エラーコード
	public static final int ERR_NONE = 0;   // 正常
	public static final int ERR_NETNOTCONNECT = -1; // ネットワーク未接続

	public void onClickWebOpen();
	public void onClickWebClose();
    public void onError(int errcode);
}
