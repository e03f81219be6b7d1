/*
 * Keeps the ordered list of files to fetch, as registered by OBBDownloadManager, with a cursor
 * m_FileNo into it. updateFileNo moves the cursor to the first entry not yet on the device, and
 * start launches a DownloadTask for that entry on the UI thread. isDone rechecks the same entry,
 * while isError and isObbSizeError report from the task until end drops it. The manager's
 * expansionFilesDelivered judges presence everywhere in this class.
 */
package jp.co.dravovel.obb.downloader;

import android.app.Activity;
import android.util.Log;

import downloader.DownloadSettings;
import downloader.original_srv.DownloadTask;

import java.util.ArrayList;

/**
 * OBBファイルパック型ダウンロードクラス
 *
 */
public class OBBDownloader {
	private static final String TAG = OBBDownloader.class.getSimpleName();
	
	/**
	 * Both are static, so every instance shares them, and each construction overwrites them.
	 */
	private static Activity m_activity;
	private static OBBDownloadManager OBBDLMgr;
	/**
	 * Position in m_FileList, not a table index. It can equal the list size, where getFileName,
	 * getFileIndex and getFileSize return null, -1 and -1.
	 */
	private int m_FileNo = 0;
	private ArrayList<DLFile> m_FileList = null;
	private DownloadSettings m_Settings = null;
	private DownloadTask m_DLTask = null;
	
	
	/** コンストラクタ 
	 * @param activity アクティビティ
	 * @param settings ダウンロード用設定
	 * @param obb_mgr OBBダウンロードマネージャー
	 */
	public OBBDownloader( Activity activity, DownloadSettings settings, OBBDownloadManager obb_mgr ) {
		m_activity = activity;
		m_Settings = settings;
		m_FileList = new ArrayList<DLFile>();
		OBBDLMgr = obb_mgr;
	}
	
	
	
	/** ダウンロード対象ファイルの情報クラス */
	private class DLFile {
		/** ファイルインデックス（ターゲットに登録されたファイルの中でのインデックス） */
		public int file_index;
		
		/** ファイル名 */
		public final String file_name;
		
		/** ファイルのサイズ */
		public final long file_size;
		
		
		/** コンストラクタ 
		 * @param index ファイルインデックス
		 * @param name ファイル名
		 * @param size ファイルサイズ
		 */
		public DLFile( int index, String name, long size ) {
			file_index = index;
			file_name = name;
			file_size = size;
		}
	}
	
	
	
	/** デバッグモード判定関数
	 * @return デバッグモードの場合（ture）
	 */
	private boolean IsDebug() {
		return ( m_Settings != null ? m_Settings.debug : false );
	}

	
	
	/** ログを出すための関数
	 * @param msg メッセージ
	 */
	private void LogI( String msg ) {
		if( IsDebug() ) {
			Log.i( TAG, msg );
		}
	}

	
	
	/** 指定のファイルが存在するかどうかの判定関数
	 * @param file_name ファイル名
	 * @return 存在する場合（true）
	 */
	public boolean fileExists( String file_name ) {
		return OBBDLMgr.expansionFilesDelivered( file_name );
	}
	
	
	
	/** ダウンロード開始処理
	 * ロカールのファイルを確認して、必要に応じてダウンロード開始する
	 */
	public void start() {
		String file_name = getFileName( m_FileNo );
		
		LogI( "DL開始" );
		LogI( "  File Name : " + file_name );
		
		if( file_name != null ) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// m_FileNo is read when this Runnable runs on the UI thread, not when start is
					// called. The size is written into the shared DownloadSettings before the
					// settings go to the task.
					m_DLTask = new DownloadTask();
					
					m_Settings.obb_file_size = getFileSize( m_FileNo );

					m_DLTask.setSettings( m_Settings );
					m_DLTask.execute( getFileName( m_FileNo ) );
				}
			});
		} else {
			LogI( "  失敗" );
		}
	}
	
	
	
	/** ダウンロード終了処理 */
	public void end() {
		String file_name = getFileName( m_FileNo );
		
		LogI( "DL終了" );
		LogI( "  File Name : " + file_name );
		
		// Dropping the task makes isError and isObbSizeError return false from here on.
		m_DLTask = null;
	}
	
	
	
	/** ダウンロード対象のファイルの更新 */
	public boolean updateFileNo() {
		boolean ret = false;
		
		LogI( "ファイルチェック開始" );
		int cnt = 0;
		// For entries A and B where A is present and B is not, the loop stops at 1 and returns
		// true. When both are present, it stops at 2, past the end, and returns false, after which
		// start only logs a failure.
		for( ;; ) {
			String file_name = getFileName( cnt );
			
			if( file_name == null ) {
				ret = false;
				break;
			}
			
			if( fileExists( file_name ) != true ) {
				ret = true;
				break;
			}
			
			cnt++;
		}
		
		m_FileNo = cnt;
		LogI( "ファイルチェック終了" );
		LogI( "  File No : " + m_FileNo );
		LogI( "  File Name : " + getFileName( m_FileNo ) );
		
		return ret;
	}
	
	
	
	/** ダウンロード対象のファイルをリストに追加
	 * @param idx ファイルインデックス（ターゲットに登録されたファイルの中でのインデックス）
	 * @param file_name ファイル名
	 * @param file_size ファイルのサイズ
	 */
	public void addFileName( int idx, String file_name, long file_size ) {
		DLFile file = new DLFile( idx, file_name, file_size );
		m_FileList.add( file );
	}
	
	
	
	/** ダウンロード対象のファイルをリストをクリア */
	public void clearFileList() {
		m_FileList.clear();
	}
	
	
	
	/** ダウンロードのファイルをリストから削除 */
	public void failedDownload() {
		// getFileNo returns an int, so this removes by position, and the following entry then
		// moves up to the current position.
		m_FileList.remove( getFileNo() );
	}
	
	
	
	/** ダウンロード対象のファイル番号を取得（ダウンロードリストの中での番号
	 * @return ファイル番号
	 */
	public int getFileNo() {
		return m_FileNo;
	}
	
	
	
	/** ダウンロード対象のファイルインデックスを取得（ターゲットに登録されたファイルの中でのインデックス
	 * @param no ファイル番号
	 * @return ダウンロードファイルのインデックス
	 */
	public int getFileIndex( int no ) {
		return ( no > -1 && getFileNum() > no ? m_FileList.get( no ).file_index : -1 );
	}
	
	
	
	/** ダウンロード対象のファイル名を取得
	 * @param no ファイル番号
	 * @return ファイル名
	 */
	public String getFileName( int no ) {
		return ( no > -1 && getFileNum() > no ? m_FileList.get( no ).file_name : null );
	}
	
	
	
	/** ダウンロード対象のファイルサイズを取得
	 * @param no ファイル番号
	 * @return ファイルのサイズ
	 */
	public long getFileSize( int no ) {
		return ( no > -1 && getFileNum() > no ? m_FileList.get( no ).file_size : -1 );
	}

	
	
	/** ダウンロード対象のファイル数を取得
	 * @return ファイルの数
	 */
	public int getFileNum() {
		return m_FileList.size();
	}
	
	
	
	/** ダウンロードの完了を確認（非同期処理）
	 * @return 完了した場合（true）
	 */
	public boolean isDone() {
		// When the cursor is past the end, the name is null, no table entry equals it, and this
		// returns false.
		return fileExists( getFileName( m_FileNo ) );
	}

	
	
	/** ダウンロードのエラーを確認（非同期処理）
	 * @return エラーの場合（true）、タスクがまだ無いか終了済みの場合（false）
	 */
	public boolean isError() {
		return m_DLTask != null && m_DLTask.isDownloadError();
	}
	
	
	public boolean isObbSizeError(){
		return m_DLTask != null && m_DLTask.isObbSizeError();
	}
}
