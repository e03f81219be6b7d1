/*
 * Downloads a list of files from a server into local storage on an AsyncTask background thread.
 * Each file goes into a ".tmp" file and is renamed when complete, and an existing temp file's
 * length becomes the resume offset. A HEAD request gives the size for the storage and
 * expected-size checks, then a ranged GET fills the temp file. The outcome is kept in
 * downloadStatus rather than the task's return value, and callers read it after the run through
 * isDownloadError, isObbSizeError and getDlResult. The settings must be given through setSettings
 * before execute, because every other method checks them first.
 */
package downloader.original_srv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.vending.expansion.downloader.Helpers;

import downloader.DownloadSettings;
import downloader.Downloader;
import downloader.debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

//======================================================================
//!	@file
//!	ダウンロードタスククラス
//======================================================================

public class DownloadTask extends AsyncTask<String, Integer, Integer>
{
	/**
	 *	定数宣言.
	 */
	private final String TAG = "DLTask";						//!< ログタグ

	/**
	 * These are the values of downloadStatus. They are local to this class and are not the
	 * Downloader result constants, which getDlResult translates into.
	 */
	private static final int	WAITING = 1;					//!< ダウンロード待機中
	private static final int	COMPLETE = 0;					//!< ダウンロード完了
	private static final int	CANCEL = 2;						//!< ダウンロードキャンセル
	private static final int	NET_NOT_CONNECT = 3;			//!< 未接続エラー
	private static final int	RESPONSE_ERROR_CODE = 4;		//!< サーバーエラー
	private static final int	MALFORMED_URL_EXCEPTION = 5;	//!< 不正なURL
	private static final int	PROTOCOL_EXCEPTION = 6;			//!< プロトコルエラー
	private static final int	IO_EXCEPTION = 7;				//!< IOエラー
	private static final int	OBB_SIZE_ERROR = 8;				//!< OBBファイルサイズエラー

	/**
	 *	メンバ変数.
	 */
	private DownloadSettings	mSettings = null;				//!< 設定パラメータ
	/**
	 * This is both the resume offset and the running byte count. The UI-thread progress methods
	 * read this field, not the published value.
	 */
	private int					downloadedFileSize = 0;			//!< ダウンロードしたファイルサイズ
	/**
	 * Because it starts as COMPLETE, getDlResult reports RESULT_SUCCESS for a task that has not
	 * yet run.
	 */
	private int					downloadStatus = COMPLETE;		//!< ダウンロードステータス

	/**
	 *	データロード処理スレッド.
	 *
	 *	@param	params	ローカルファイル名群
	 *
	 *	@return	処理結果
	 */
	@Override
	protected Integer doInBackground( String... params )
	{
		// The task's own monitor is held for the whole run, so other code that synchronizes on
		// this task waits until the run ends.
		synchronized (this)
		{
			Debug.logD( TAG, "ダウンロード準備" );

			//	準備
			downloadStatus		= WAITING;
			File temp_file = null;

			//	初期エラーチェク
			Debug.logD( TAG, "初期エラーチェック" );
			if( !checkSettings() )
			{
				// Invalid settings get the same status as a missing network, so isDownloadError is
				// true and getDlResult gives RESULT_FAILED.
				downloadStatus = NET_NOT_CONNECT;

				Debug.logE( TAG, "設定が不正です。" );
				// The return value is always COMPLETE, whatever happened.
				return COMPLETE;
			}
			else if( ! isNetConnect() )
			{
				downloadStatus = NET_NOT_CONNECT;

				Debug.logE( TAG, "ネットワークが接続されていません。" );
				return COMPLETE;
			}

			{
				//	フォルダ作成
				Debug.logD( TAG, "フォルダ作成" );
				// The paths are joined without a separator, so sd_path and local_path must end
				// with one themselves. The result of mkdirs is ignored.
				File path = new File( mSettings.sd_path + mSettings.local_path );
				path.mkdirs();
				Debug.logD( TAG, path.getPath() );
			}


			//	ダウンロード開始
			for( int i = 0; i < params.length; i++ )
			{
				Debug.logD( TAG, String.format( "ダウンロードファイル: %s", params[i] ) );

				//	ファイルが既に存在するかチェック
				if( fileExists( params[i] ) && mSettings.obb_file_size > 0 && (new File( mSettings.sd_path + mSettings.local_path + params[i] ).length() == mSettings.obb_file_size) )
				{
					Debug.logD( TAG, "既に存在します。" );
					continue;
				}

				Debug.logD( TAG, "一時ファイル作成" );
				// The final name appears only through the rename in finally, so a partly written
				// file never carries the final name.
				temp_file = new File( mSettings.sd_path + mSettings.local_path + params[i] + ".tmp" );
				Debug.logD( TAG, temp_file.getPath() );

				//	一時ファイル
				if( temp_file.exists() )
				{
					// For example, a 400-byte temp file makes the GET resume at byte 400.
					downloadedFileSize = (int)temp_file.length();
				}
				else
				{
					downloadedFileSize = 0;
					try
					{
						// A failure here stops all remaining files with IO_EXCEPTION.
						temp_file.createNewFile();
					}
					catch( IOException e )
					{
						downloadStatus = IO_EXCEPTION;

						Debug.logE( TAG, "IO Exception" );
						break;
					}
				}

				Debug.logD( TAG, "URL作成" );
				//	URL作成
				URL url = null;
				try
				{
					// The host, path and file name are joined as plain strings.
					url = new URL( mSettings.url_host + mSettings.url_path + params[i] );
				}
				catch( MalformedURLException e )
				{
					downloadStatus = MALFORMED_URL_EXCEPTION;

					Debug.logE( TAG, "不正なURL" );
					break;
				}

				Debug.logD( TAG, url.toString() );

				try
				{
					HttpURLConnection con = null;
					int file_size = 0;

					//	ファイルサイズ取得
					{
						Debug.logD( TAG, "ファイルサイズ取得" );
						con = (HttpURLConnection)url.openConnection();
						// HEAD returns the headers without the body, which is enough to read the
						// size.
						con.setRequestMethod( "HEAD" );
						con.connect();
						int responseCode = con.getResponseCode();
						if( responseCode == 200 )
						{
							// This is -1 when the server sends no Content-Length header.
							file_size = con.getContentLength();

							Debug.logD( TAG, file_size + "byte" );

							//	空き容量チェク
							Debug.logD( TAG, "空き容量チェック" );
							// Only the remaining bytes are checked: a 1000-byte file with 400
							// bytes already in the temp file needs 600.
							Helpers.checkLowStorage( mSettings.sd_storage, file_size - downloadedFileSize );
							if( Helpers.isLowStorage() )
							{
								// downloadStatus is set back to WAITING, so an earlier file's
								// COMPLETE does not rename this temp file. After cancel, AsyncTask
								// calls onCancelled instead of onPostExecute.
								downloadStatus = WAITING;
								// With status WAITING, isDownloadError is false and getDlResult
								// gives RESULT_FAILED.
								cancel( true );

								if( mSettings.debug )
								{
									String			path		= null;
									long			externSpace	= -1;

									// These values are gathered only for the debug log.
									path			= mSettings.sd_storage.getPath();
									externSpace		= Helpers.getAvailableBytes( mSettings.sd_storage );

									Debug.logE( TAG, "low storage!" );
									Debug.logE( TAG, " external path  : " + path );
									Debug.logE( TAG, " AvailableBytes : " + externSpace );
									Debug.logE( TAG, " DL file size   : " + file_size );
								}
								break;
							}

							//	obbファイルサイズチェク
							if( mSettings.obb_file_size > 0 )
							{
								// The server's size must equal the expected size byte for byte. A
								// mismatch stops before any GET, and the temp file stays as it
								// was.
								if( mSettings.obb_file_size != file_size )
								{
									Debug.logD( TAG, "OBBサイズエラー" );

									downloadStatus = OBB_SIZE_ERROR;
									break;
								}
							}

							// These calls run on the background thread, not the UI thread.
							mSettings.dl_interface.SetProgressMax( file_size );
							mSettings.dl_interface.ShowProgressExp();

							// A temp file that already holds every byte (the app ended before the
							// rename) needs no request: finally renames it.
							if( downloadedFileSize == file_size )
							{
								downloadStatus = COMPLETE;
								continue;
							}
						}
						else
						{
							Debug.logE( TAG, "レスポンスエラー : " + con.getResponseCode() );

							downloadStatus = RESPONSE_ERROR_CODE;
							break;
						}
					}

					//	ダウンロード開始
					{
						Debug.logD( TAG, "ダウンロードサーバーに接続" );
						con = (HttpURLConnection)url.openConnection();
						con.setRequestMethod( "GET" );
						// For example, 400 of 1000 bytes sends "bytes=400-1000".
						con.setRequestProperty( "Range", String.format( "bytes=%d-%d", downloadedFileSize, file_size ) );
						con.connect();

						if( (con.getResponseCode() == HttpURLConnection.HTTP_OK) || (con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) )
						{
							Debug.logD( TAG, "成功" );

							BufferedInputStream in		= new BufferedInputStream( con.getInputStream() );
							BufferedOutputStream out	= null;

							// A server that ignores Range answers 200 with the whole file, which
							// then replaces the partial data.
							if( con.getResponseCode() == HttpURLConnection.HTTP_OK )
							{
								// Resetting the offset to zero selects the non-append stream
								// below, which truncates the temp file.
								downloadedFileSize = 0;
							}

							// With an offset, the stream appends, so the received bytes continue
							// the existing data.
							if( downloadedFileSize > 0 )
							{
								//	追記
								out = new BufferedOutputStream( new FileOutputStream( temp_file, true ) );
							}
							else
							{
								//	新規作成
								out = new BufferedOutputStream( new FileOutputStream( temp_file ) );
							}

							Debug.logD( TAG, "ダウンロード開始" );
							byte[] buf = new byte[1024];
							int bytedRead;
							while( (bytedRead = in.read( buf )) != -1 )
							{
								out.write( buf, 0, bytedRead );
								// The total includes the resumed bytes, so progress starts at the
								// offset and not at zero.
								downloadedFileSize += bytedRead;

								//	ステータス更新
								publishProgress( downloadedFileSize );

								// Cancellation is checked once per chunk of at most 1024 bytes.
								if( isCancelled() )
								{
									break;
								}
							}

							in.close();
							out.close();

							if( isCancelled() )
							{
								//	キャンセル
								Debug.logE( TAG, "キャンセルされた" );

								// The temp file is kept, so a later run resumes from its length.
								downloadStatus = CANCEL;
							}
							else
							{
								//	完了
								Debug.logD( TAG, "ダウンロード終了" );

								downloadStatus = COMPLETE;
							}
						}
						else
						{
							Debug.logE( TAG, "レスポンスエラー : " + con.getResponseCode() );

							downloadStatus = RESPONSE_ERROR_CODE;
						}
					}
				}
				catch( MalformedURLException e )
				{
					downloadStatus = MALFORMED_URL_EXCEPTION;

					Debug.logE( TAG, "不正なURL" );
				}
				catch( ProtocolException e )
				{
					downloadStatus = PROTOCOL_EXCEPTION;

					Debug.logE( TAG, "プロトコルエラー" );
				}
				catch( IOException e )
				{
					downloadStatus = IO_EXCEPTION;

					Debug.logE( TAG, "IO Exception" );
				}
				finally
				{
					// This also runs on the continue and break statements inside try. A temp file
					// that is already complete is therefore renamed here, while the error breaks
					// leave it in place. The result of renameTo is ignored.
					if( downloadStatus == COMPLETE )
					{
						temp_file.renameTo( new File( mSettings.sd_path + mSettings.local_path + params[i] ) );
					}
				}

				// A failed file stops the remaining ones, so a later success does not hide it.
				if( downloadStatus != COMPLETE )
				{
					break;
				}
			}

			return COMPLETE;
		}
	}

	/**
	 *	ダウンロード準備.
	 */
	@Override
	protected void onPreExecute()
	{
	}

	/**
	 *	ダウンロード終了.
	 */
	@Override
	protected void onPostExecute( Integer result )
	{
		// The progress is dismissed only when the settings are complete enough to reach
		// dl_interface.
		if( checkSettings() )
		{
			mSettings.dl_interface.DismissProgressExp();
		}
	}

	/**
	 *	ダウンロード進行中.
	 */
	@Override
	protected void onProgressUpdate( Integer... values )
	{
		if( ! checkSettings() )
		{
			return;
		}

		// The field is used rather than values, so the latest count is shown even when updates
		// arrive late.
		mSettings.dl_interface.SetProgress( downloadedFileSize );
	}

	/**
	 *	設定パラメータを反映
	 */
	public void setSettings( DownloadSettings params )
	{
		if( params != null )
		{
			// The debug flag is static in Debug, so this setting also affects logging everywhere
			// else.
			Debug.setDebugFlag( params.debug );
		}

		//	パラメータ設定
		mSettings = params;
		// Null or incomplete settings are still stored. Only a log entry marks the problem, and
		// later calls fail their own checks.
		if( ! checkSettings() )
		{
			Debug.logE( TAG, "未設定項目があります" );
		}
	}

	/**
	 *	設定項目エラーチェク.
	 *
	 *	@return	true  : 未設定項目無し
	 *			false : 未設定項目有り
	 */
	private boolean checkSettings()
	{
		// Every field is tested without stopping at the first gap, so each missing one is logged.
		// debug and obb_file_size are not checked.
		boolean		err	= false;

		if( mSettings == null )
		{
			Debug.logE( TAG, "Settings is null." );
			err = true;
		}
		else
		{
			if( mSettings.context == null )
			{
				Debug.logE( TAG, "Settings.context is null." );
				err = true;
			}
			if( mSettings.dl_interface == null )
			{
				Debug.logE( TAG, "Settings.dl_interface is null." );
				err = true;
			}
			if( mSettings.url_host == null )
			{
				Debug.logE( TAG, "Settings.url_host is null." );
				err = true;
			}
			if( mSettings.url_path == null )
			{
				Debug.logE( TAG, "Settings.url_path is null." );
				err = true;
			}
			if( mSettings.sd_path == null )
			{
				Debug.logE( TAG, "Settings.sd_path is null." );
				err = true;
			}
			if( mSettings.sd_storage == null )
			{
				Debug.logE( TAG, "Settings.sd_storage is null." );
				err = true;
			}
			if( mSettings.local_path == null )
			{
				Debug.logE( TAG, "Settings.local_path is null." );
				err = true;
			}
		}

		return !err;
	}

	/**
	 *	ローカルファイル存在チェク.
	 *
	 *	@param	fileNames	ファイル名群
	 *
	 *	@return	true  : 全て存在
	 *			false : １つでも存在しない
	 */
	public boolean fileExists( String... fileNames )
	{
		// A null array gives false, but an empty array gives true because the loop never runs.
		boolean	result	= false;

		if( ! checkSettings() ||
			fileNames == null )
		{
			return result;
		}

		for( int i = 0; i < fileNames.length; i++ )
		{
			File	local_file = new File( mSettings.sd_path + mSettings.local_path + fileNames[i] );
			if( local_file.exists() == false )
			{
				return result;
			}
		}

		return true;
	}

	/**
	 *	データ削除.
	 *
	 *	@return	true  : 成功
	 *			false : 失敗
	 */
	public boolean fileDeletes()
	{
		// The empty relative path targets the local_path directory itself, so this removes the
		// whole download folder.
		return this.fileDeletes( "" );
	}

	/**
	 *	データ再帰削除.
	 *
	 *	@return	true  : 成功
	 *			false : 失敗
	 */
	public boolean fileDeletes( String path )
	{
		if( ! checkSettings() )
		{
			return false;
		}

		File	file = new File( mSettings.sd_path + mSettings.local_path + path );
		if( file.exists() )
		{
			// The children are deleted depth first, so each directory is empty when its own delete
			// runs.
			if( file.isDirectory() && file.list().length > 0 )
			{
				//	子ディレクトリ / ファイルを削除
				File[]	childrenFiles = file.listFiles();
				for( int i = 0; i < childrenFiles.length; i++ )
				{
					// The child path stays relative to local_path, because the recursive call
					// prefixes it again.
					this.fileDeletes( path + "/" + childrenFiles[i].getName() );
				}
			}

			file.delete();
		}

		// True is returned even when some delete calls fail.
		return true;
	}

	/**
	 *	データ削除.
	 *
	 *	@return	true  : 成功
	 *			false : 失敗
	 */
	public boolean fileDeletes( int versionCode )
	{
		if( ! checkSettings() )
		{
			return false;
		}

		//	ゲームバージョン以前のOBBファイルは削除
		for( int i = 0; i < versionCode; i++ )
		{
			{
				//	本ファイル削除
				File	local_file = new File( mSettings.sd_path + mSettings.local_path + "main." + i + "." + mSettings.context.getPackageName() + ".obb" );
				// For versionCode 3, the files main.0, main.1 and main.2 with the package name,
				// plus their .tmp files, are removed. A versionCode of 0 or less removes nothing.
				if( local_file.exists() )
				{
					local_file.delete();
				}
			}
			{
				//	一時ファイル削除
				File	local_file = new File( mSettings.sd_path + mSettings.local_path + "main." + i + "." + mSettings.context.getPackageName() + ".obb" + ".tmp" );
				if( local_file.exists() )
				{
					local_file.delete();
				}
			}
		}

		return true;
	}

	/**
	 *	ダウンロードエラー要否チェク
	 *
	 *	@return	true	エラーあり
	 *			false	エラーなし
	 */
	public boolean isDownloadError()
	{
		// WAITING is not counted as an error. WAITING remains after low storage, an empty list, or
		// when every file was skipped as already present.
		return ! (downloadStatus == COMPLETE || downloadStatus == WAITING || downloadStatus == CANCEL );
	}

	/**
	 *	obbファイルサイズエラー要否チェク
	 *
	 *	@return	true	サイズエラーあり
	 *			false	サイズエラーなし
	 */
	public boolean isObbSizeError()
	{
		return (downloadStatus == OBB_SIZE_ERROR );
	}

	/**
	 *	ダウンロード結果を取得
	 *
	 *	@return	Downloader.RESULT_FAILED	エラーあり
	 *			Downloader.RESULT_SUCCESS	エラーなし
	 *			2							IOエラー
	 *			3							キャンセル
	 */
	public int getDlResult()
	{
		// Every status other than these three, including WAITING and OBB_SIZE_ERROR, maps to
		// RESULT_FAILED.
		if( downloadStatus == COMPLETE )
		{
			return Downloader.RESULT_SUCCESS;
		}
		else if( downloadStatus == IO_EXCEPTION )
		{
			return 2;
		}
		else if( downloadStatus == CANCEL )
		{
			return 3;
		}

		return Downloader.RESULT_FAILED;
	}

	/**
	 *	プログレス表示.
	 */
	public void setProgress()
	{
		if( checkSettings() )
		{
			mSettings.dl_interface.SetProgress( downloadedFileSize );
		}
	}

	/**
	 *	ネットワーク疎通チェク.
	 *
	 *	@return	true  : 成功
	 *			false : 失敗
	 */
	public boolean isNetConnect()
	{
		boolean	isConnected	= false;

		if( ! checkSettings() )
		{
			return isConnected;
		}

		ConnectivityManager	cm;
		NetworkInfo			ni;

		cm = (ConnectivityManager)mSettings.context.getSystemService( Context.CONNECTIVITY_SERVICE );
		// This is null when no network is active.
		ni = cm.getActiveNetworkInfo();

		if( ( ni != null ) &&
			( cm.getActiveNetworkInfo().isConnected() ) )
		{
			isConnected = true;
		}

		return isConnected;
	}
}
