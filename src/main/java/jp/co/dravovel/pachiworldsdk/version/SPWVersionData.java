package jp.co.dravovel.pachiworldsdk.version;

/**
 * バージョンデータクラス
 */
public class SPWVersionData
{
	public String	skey	= "";	// セッションキー
	/**
	 * A value of 1 marks a forced update; see SPWVersionResultData.IsForceUpdate.
	 */
	public int		up		= 0;	// アップデートフラグ
	public String	ver		= "";	// ダウンロード可能なバージョン情報
	public String	url		= "";	// アップデートURL
}
