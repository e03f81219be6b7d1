package downloader;

//======================================================================
//!	@file
//!	ダウンロードクラス
//!	
//!	各ダウンロード機能に共通する機能をまとめたインターフェースを提供する。
//!	具体的なダウンロード機能については、そのクラスのインターフェースを定義する。
//======================================================================

public class Downloader
{
	/**
	 *	定数宣言.
	 */
	//!	ダウンロードモード
	public static final int		MODE_NONE			= -1;			//!< 未設定モード
	public static final int		MODE_ORIGINAL_SRV	= 0;			//!< サーバー取得モード
	public static final int		MODE_GOOGLE_PLAY	= 1;			//!< Gogle Playモード

	//!	ダウンロード結果
	public static final int		RESULT_NONE			= -1;			//!< 未設定結果
	public static final int		RESULT_SUCCESS		= 0;			//!< 成功
	public static final int		RESULT_FAILED		= 1;			//!< 失敗

	//!	エラーコード
	public static final int		ERRCODE_NONE		= 0;			//!< エラーコード無し
	public static final int		ERRCODE_NOT_CONNECT	= 1;			//!< ネット接続エラー
	public static final int		ERRCODE_LOW_STORAGE	= 2;			//!< 容量不足エラー

	/**
	 *	メンバ変数.
	 */
	private int					mMode				= MODE_NONE;		//!< ダウンロードモード
	private int					mResult				= RESULT_NONE;		//!< ダウンロード結果
	private int					mErrorCode			= ERRCODE_NONE;		//!< エラーコード
	private DownloadSettings	mSettings			= null;				//!< 設定パラメータ


	/**
	 *	初期化.
	 *
	 *	@param	mode		ダウンロードモード
	 *	@param	parameter	設定パラメータ
	 */
	public void init( int mode, DownloadSettings parameter )
	{
		// Keeps the caller's object itself, so later changes to its fields are seen here.
		mMode		= mode;
		mSettings	= parameter;
	}

	/**
	 *	ダウンロード準備.
	 */
	public void start()
	{
	}

	/**
	 *	終了.
	 */
	public void end()
	{
	}

	/**
	 *	ダウンロード結果を取得.
	 *
	 *	@return		ダウンロード結果
	 */
	public int getResult()
	{
		// Nothing in this class assigns mResult or mErrorCode, so these getters return their
		// initial values.
		return mResult;
	}

	/**
	 *	エラーコードを取得.
	 *
	 *	@return		エラーコード
	 */
	public int getErrorCode()
	{
		return mErrorCode;
	}
}
