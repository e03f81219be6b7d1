/*
 * A plain holder of public fields that a caller fills in and passes to DownloadTask.setSettings.
 * The task reads every field on the background thread and requires each object field except debug
 * to be non-null.
 */
package downloader;

import android.content.Context;

import java.io.File;

//======================================================================
//!	@file
//!	ダウンロード設定クラス
//======================================================================

public class DownloadSettings
{
	public boolean				debug				= false;	//!< デバッグモード
	public Context				context				= null;		//!< コンテキスト
	public IDownload			dl_interface		= null;		//!< インターフェース
	public String				url_host			= null;		//!< ダウンロードURL

	public String				url_path			= null;		//!< ダウンロードパス

	public String				sd_path				= null;		//!< SDカードパス
	public File					sd_storage			= null;		//!< SDカードストレージ
	public String				local_path			= null;		//!< ローカルファイル
	/**
	 * Zero or less turns off both the skip-if-present check and the server size check in
	 * DownloadTask.
	 */
	public long					obb_file_size		= 0;		//!< obbファイル想定サイズ

}
