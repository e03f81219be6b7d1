/*
 * Decides from the app's current version and the server's reply whether an update exists and which
 * dialog texts to show. The two-argument constructor copies its inputs, replacing nulls with empty
 * defaults, then runs VerifyUpdate. VerifyUpdate sets update, force or error by comparing three
 * dot-separated numeric parts. The no-argument constructor leaves all flags false.
 */
package jp.co.dravovel.pachiworldsdk.version;

import jp.co.dravovel.pachiworldsdk.R;

/**
 * バージョンアップ結果データ
 */
public class SPWVersionResultData
{
	private static int VER_SEP_NUM = 3;	// バージョン分割値
	private boolean		update;			// アップデートフラグ
	private boolean		force;			// 強制フラグ
	private boolean		error;			// エラーフラグ
	private String		ver;			// 現在のバージョン
	private SPWVersionData info;		// バージョン情報

	public SPWVersionResultData()
	{
		this.ver		= "";
		this.update		= false;
		this.force		= false;
		this.error		= false;
		this.info		= new SPWVersionData();
	}

	public SPWVersionResultData(String ver, SPWVersionData data)
	{
		this.update		= false;
		this.force		= false;
		this.error		= false;
		this.ver		= ver != null ? ver : "";
		this.info		= data != null ? data : new SPWVersionData();

		// アップデート検証
		VerifyUpdate();
	}

	public boolean IsForceUpdate()
	{
		// Based only on the server's up flag, not on the force field that VerifyUpdate computes.
		// The three dialog getters rely on this.
		return this.info.up == 1;
	}

	public boolean IsError()
	{
		return this.error;
	}

	public boolean IsUpdate()
	{
		return this.update;
	}

	public void VerifyUpdate()
	{
		// ピリオド区切り
		String currentVer[] = this.ver.split("\\.");
		// A null data argument gives an empty server version, which splits into one part and sets
		// error.
		String serveVer[] = this.info.ver.split("\\.");
		if (serveVer.length != VER_SEP_NUM || currentVer.length != VER_SEP_NUM) {
			// バージョン設定エラー またはバージョン分割エラー
			this.error = true;
			return;
		}

		boolean forceCheck = false;	// 強制フラグチェック
		boolean needUpdate = false;	// アップデートフラグ
		try {
			for (int i = 0; i < VER_SEP_NUM; i++) {
				int serve = Integer.parseInt(serveVer[i]);
				int current = Integer.parseInt(currentVer[i]);
				// Parts are compared most significant first. With current 1.2.3 and server 1.3.0,
				// the first parts are equal, then 3>2 sets update and force, so the later 0<3 is
				// ignored. Server 1.1.9 returns at 1<2 with update false.
				if (serve < current && !forceCheck) {
					// サーバーのバージョンが小さい かつ 強制フラグが未設定の場合
					return;
				}

				if (serve > current) {
					// サーバーのバージョンが現在のバージョンよりも大きい
					needUpdate = true;
					
					if (i < VER_SEP_NUM - 1) {
						// 強制アップデートの対象範囲
						forceCheck = true;
					}
				}
			}
		} catch (java.lang.NumberFormatException e) {
			// バージョン数値に英数字などの文字列が設定されている
			this.error = true;
			return;
		}

		this.force = forceCheck;
		this.update = needUpdate;

		return;
	}

	// サーバーバージョンを取得
	public String getServerVersion()
	{
		return this.info.ver;
	}

	// アップデートURLを取得
	public String getUpdateURL()
	{
		return this.info.url;
	}

	// セッションキーを取得
	public String getSessionKey()
	{
		return this.info.skey;
	}

	// 表示メッセージIDを取得
	public int getDialogMsgId()
	{
		return IsForceUpdate() ?
			R.string.spw_sdk_msg_force_update : R.string.spw_sdk_msg_update;
	}

	// 左ボタンIDを取得
	public int getDialogLeftBtnId()
	{
		return IsForceUpdate() ?
			R.string.spw_sdk_button_app_end : R.string.spw_sdk_button_no;
	}

	// 右ボタンIDを取得
	public int getDialogRightBtnId()
	{
		return IsForceUpdate() ?
			R.string.spw_sdk_button_download : R.string.spw_sdk_button_yes;
	}
}
