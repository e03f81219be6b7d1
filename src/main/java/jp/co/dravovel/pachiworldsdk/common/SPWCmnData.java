/*
 * Maps the server IDs chosen by SPWDebug to the SDK API, portal top and my-page base URLs, and
 * names the response header that carries an API's result.
 */
package jp.co.dravovel.pachiworldsdk.common;

import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

/**
 * サーバーIDごとの接続先
 */
public class SPWCmnData
{
	// SDK API (0:本番 1,2:ステージング)
	private static final String[] SERVER_URL = {
		"https://api.vendor.example/spsp/sdk/",
		"https://staging.vendor.example/sp/sdk/",
		"https://staging.vendor.example/sp/sdk/",
	};
	// ポータルトップ
	private static final String[] DRAVOVEL_URL = {
		"http://www.vendor.example/spsp/",
		"http://staging.vendor.example/sp/",
	};
	// マイページ
	private static final String[] MYPAGE_URL = {
		"http://www.vendor.example/spsp/mypage/",
		"http://staging.vendor.example/sp/mypage/",
	};
	// APIの処理結果を返すレスポンスヘッダ
	private static final String API_RES_HEADER = "X-Spw-Result";

	public static String getServerURL()
	{
		// The ID indexes the table directly; SERVER_URL accepts 0 to 2, while the portal and
		// my-page tables accept only 0 and 1.
		return SERVER_URL[ SPWDebug.GetServerID() ];
	}

	public static String getAPIResHeader()
	{
		return API_RES_HEADER;
	}

	public static String getDravovelURL()
	{
		return DRAVOVEL_URL[ SPWDebug.GetSPWTopID() ];
	}

	public static String getMypageURL()
	{
		return MYPAGE_URL[ SPWDebug.GetMyPageID() ];
	}
}
