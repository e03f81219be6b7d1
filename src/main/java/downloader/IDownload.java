package downloader;

//======================================================================
//!	@file
//!	ダウンロードインターフェース
//======================================================================

public interface IDownload
{
	/**
	 *	プログレス表示.
	 */
	void ShowProgressExp();

	/**
	 *	プログレス非表示.
	 */
	void DismissProgressExp();

	/**
	 *	プログレス設定.
	 *
	 *	@param	progress	プログレス
	 */
	void SetProgress( int progress );

	/**
	 *	プログレス上限設定.
	 *
	 *	@param	progress_max	プログレス上限
	 */
	void SetProgressMax( int progress_max );
}
