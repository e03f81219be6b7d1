/*
 * Decides which expansion (OBB) files the app needs and whether they are already on the device,
 * and drives an OBBDownloader that fetches them. A fixed table, xOBBFiles, describes each file,
 * and the constructor turns Settings into DownloadSettings, choosing the host from the server
 * type. Callers register files with registDownloadFileName, pick the first missing one with
 * updateDownloadFile, then call startDownload and poll isDownloadDone or isDownloadError before
 * endDownload. failedDownload drops the current file so later registrations skip it. The
 * downloader checks presence back through expansionFilesDelivered, which asks the expansion
 * library's Helpers first and otherwise searches the file tree under a fixed root.
 */
package jp.co.dravovel.obb.downloader;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import downloader.DownloadSettings;
import downloader.IDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.dravovel.fanction.Trace;
import jp.rennetix.util.AppStorage;

/**
 * OBBファイルパック型ダウンロードのマネージャークラス
 *
 */
public class OBBDownloadManager {
	private static final String TAG = OBBDownloadManager.class.getSimpleName();
	
		
	//サーバ上にあるOBBファイルのバージョン
	private static final int OBB_FILE_NO_MAIN = 0;
	
	//ターゲットにあるOBBファイル名のリスト
	//概要:{メインかどうか},{サーバ上とロカール上のファイル名の共通部分},{OBBバージョン},{ターゲットのパッケージ名},{ファイルサイズ(バイト)}
	private static final OBBFile[] xOBBFiles = {
		new OBBFile( true,  "main", 4,   "jp.miroro", 859350999 ),
	};
	
	/**
	 * Holds one message per xOBBFiles entry, at the same index; getDownloadingMessage returns null
	 * past the end.
	 */
	private static final String[] xDLMessages = {
		"基本データをダウンロードしています。",
	};
		
	/**
	 * Static, so the activity from the latest construction is used by every instance.
	 */
	private static Activity m_activity;
	private static AppStorage m_storage;
	private Settings m_Settings = null;
	private OBBDownloader m_OBBDownloader = null;
	private String m_StoragePath = null;
	/**
	 * Table indexes of files whose download failed; registDownloadFileName skips them for the life
	 * of this manager.
	 */
	private ArrayList<Integer> m_DLFailedList = null;
	
	/**
	 * The recursive search starts here when the helper does not find a file.
	 */
	private final String kSEARCH_ROOT_PATH = "mnt/";
	/**
	 * Parent directory of the last file found by the recursive search; it stays empty until
	 * expansionFilesDelivered finds one.
	 */
	private String mOBBPath = "";

	
	
	/** コンストラクタ 
	 * @param activity アクティビティ
	 * @param settings ダウンロード用設定
	 * @param appNum ダウンロード先のパス
	 */
	public OBBDownloadManager( Activity activity, Settings settings, String appNum ) {
		m_activity = activity;
		m_Settings = settings;
		// Paths are joined by plain string concatenation, both here and when file names are
		// appended, so sd_path and local_path must carry their own separators.
		m_StoragePath = settings.sd_path + settings.local_path;
		m_DLFailedList = new ArrayList<Integer>();
		
		DownloadSettings dl_settings = new DownloadSettings();
		dl_settings.debug = settings.is_debug;
		dl_settings.context = settings.context;
		dl_settings.dl_interface = settings.dl_interface;

		// Server type 0, 1 or 2 selects the host; any other value leaves url_host as
		// DownloadSettings sets it.
		if ( settings.is_serv == 0 ) {
			dl_settings.url_host = "https://dl.host-a.example/spsp/dl/";

		} else if ( settings.is_serv == 1 ) {
			dl_settings.url_host = "https://stg-dl.host-b.example/spsp/dl/";
		
		} else if ( settings.is_serv == 2 ) {
			dl_settings.url_host = "https://test.host-c.example/www/spsp/dl/";
		
		}
		// appNum is stored as the URL path under the chosen host.
		dl_settings.url_path = appNum;
		
		dl_settings.sd_path = settings.sd_path;
		dl_settings.sd_storage = settings.sd_storage;
		dl_settings.local_path = settings.local_path;

		m_OBBDownloader = new OBBDownloader( m_activity, dl_settings, this );
	}
	
	/** OBBファイル型ダウンロード用設定の構造体 */
	public static class Settings {
		/** アプリのコンテキスト */
		public Context context;
		/** ダウンロードのインターフェース */
		public IDownload dl_interface;
		/** デバッグモードのフラグ */
		public boolean is_debug;
		/** サーバータイプ */
		public int is_serv;
		/** ロカールのパスを指定するための接頭パス */
		public String sd_path;
		/** ロカールのパスを指定するための接頭パス */
		public String local_path;
				
		/** SDカードのストレージ */
		public File sd_storage;
	}
	
	/** OBBファイルクラス */
	private static class OBBFile {
		/**
		 * Only the first entry with this flag counts as the main file in getDataMainFileIndex.
		 */
		public final boolean mIsMain;
		
		/** 先頭部分のファイル名 */
		public final String mName;
		
		/** OBBバージョン */
		public final int mVersion;
		
		/** ターゲットのパッケージ名 */
		public final String mPackageName;
		
		/** ファイルのサイズ (バイト) */
		public final long mFileSize;
		
		/** コンストラクタ 
		 * @param is_main メインファイルかどうか
		 * @param name ファイル名
		 * @param version OBBバージョン
		 * @param package_name ターゲットパッケージ名
		 * @param file_size ファイルサイズ
		 */
		OBBFile( boolean is_main, String name, int version, String package_name, long file_size ) {
			mIsMain = is_main;
			mName = name;
			mVersion = version;
			mPackageName = package_name;
			mFileSize = file_size;
		}
		
		/** ファイルサイズの取得
		 * @return ファイルサイズ
		 */
		public long getFileSize() {
			return mFileSize;
		}
		
		/** ファイル名の取得
		 * @return ファイル名
		 */
		public String toFileName() {
			return getFileName( mName, mVersion, mPackageName );
		}
		
		/** ファイル名の取得
		 * @param version OBBバージョン
		 * @return ファイル名
		 */
		public String toFileName( int version ) {
			return getFileName( mName, version, mPackageName );
		}
		
		/** ファイル名の取得
		 * @param name ファイル名
		 * @param version OBBバージョン
		 * @param package_name ターゲットパッケージ名
		 * @return ファイル名
		 */
		public static String getFileName( String name, int version, String package_name ) {
			// For example, name "main" and version 4 give "main.4." followed by the package name
			// and ".obb".
			return name + "." + version + "." + package_name + ".obb";
		}
	}
	
	
	/** デバッグモード判定関数
	 * @return デバッグモードの場合（ture）
	 */
	private boolean IsDebug() {
		return ( m_Settings != null ? m_Settings.is_debug : false );
	}
	
	
	/** ログを出すための関数
	 * @param msg メッセージ
	 */
	private void LogE( String msg ) {
		if( IsDebug() ) {
			Log.e( TAG, msg );
		}
	}
	
	
	
	/**
	 * Removes every earlier version of the file from m_StoragePath, then removes the current one
	 * if its size is wrong. For version 4, it deletes versions 0 to 3 with their ".tmp" partials,
	 * then checks the version 4 file against mFileSize; a missing file is left alone.
	 */
	private void deleteOldVersionFiles( OBBFile obb_file ) {
		Trace.d("deleteOldVersionFiles obb_file.mName = " + obb_file.mName );
		Trace.d("deleteOldVersionFiles obb_file.mPackageName = " + obb_file.mPackageName );
		Trace.d("deleteOldVersionFiles obb_file.mVersion = " + obb_file.mVersion );
		
		
		//旧バージョンのロカールのOBBを削除する
		for(int i=0;i<obb_file.mVersion;++i){
			File bin = new File(m_StoragePath + obb_file.toFileName(i));
			if (bin.exists())
			{
				Trace.d("obb 削除 = " + m_StoragePath + obb_file.toFileName( i ) );
				bin.delete();
			}
			
			File tmp = new File(m_StoragePath + obb_file.toFileName(i) + ".tmp");
			if (tmp.exists())
			{
				Trace.d("obb tmp 削除 = " + m_StoragePath + obb_file.toFileName( i ) + ".tmp" );
				tmp.delete();
			}
		}
		//現バージョンのOBBファイルだがサイズが異なる場合は削除する
		File bin_now = new File(m_StoragePath + obb_file.toFileName(obb_file.mVersion));
		// A copy whose length differs from the table size is deleted, so a partial or stale file
		// is not kept.
		if (bin_now.exists() && bin_now.length() != obb_file.mFileSize)
		{
			Log.e( TAG, "現バージョンのOBBだがサイズが異なるので削除" );
			bin_now.delete();
		}
	}
	
	
	
	/** 指定のファイルが存在するかどうかの判定関数
	 * @param file_name 調べたいファイル名
	 * @param file_size サイズ　（無視する場合：-1）
	 * @return 存在する場合（true）
	 */
	private boolean fileExists( String file_name, long file_size ) {
		// A negative file_size skips the size check. Otherwise the file under m_StoragePath must
		// exist with exactly that length, and a null name gives false.
		boolean ret = false;
		
		//ファイルがあることを確認
		if( file_name != null ) {
			//ファイル取得
			File temporaryFile = new File( m_StoragePath + file_name );
			
			//ファイルを調べ、サイズが一致していればtrue
			if(( temporaryFile != null ) && temporaryFile.exists() && ( ( 0 > file_size ) || ( temporaryFile.length() == file_size ) ) ) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * True when failedDownload has recorded file_no.
	 */
	private boolean checkFailedDownload( int file_no ) {
		boolean ret = false;
		
		for (Integer num : m_DLFailedList) {
			if (num == file_no) {
				ret = true;
				break;
			}
		}
				
		return ret;
	}
	
	/**
	 * Only index 0, the main file, is selected for download; every other index returns false, so
	 * registDownloadFileName skips it.
	 */
	private boolean checkDownload( int file_no ) {
		boolean ret = false;
		
		switch( file_no ) {
		case OBB_FILE_NO_MAIN:
			ret = true;
			break;
		}
		return ret;
	}
	
	

	/** ロカールに存在する古いバージョンのobbファイルを削除
	 */
	public void deleteOldFiles(){
		for( OBBFile obb : xOBBFiles ) {
			deleteOldVersionFiles( obb );
		}
	}
	
	
	
	/** ダウンロード対象のファイルを登録
	 * 失敗済みのファイルは登録しない
	 */
	public void registDownloadFileName() {
		// Appends to the downloader's list without clearing it, so a second call needs
		// crearDownloadFileList first or the same entries are added twice. An entry's position in
		// that list may differ from its table index, which is why the index is stored with each
		// entry.
		if( m_OBBDownloader != null ) {
			for( int i=0; i<getDataFileNum(); i++ ) {
				if( checkDownload( i ) ) {
					if ( checkFailedDownload( i ) != true ) {
						m_OBBDownloader.addFileName( i, getDataFileName( i ), getDataFileSize( i ) );
					}
				}
			}
		}
	}

	
	/** ダウンロードリストをクリア
	 */
	public void crearDownloadFileList() {
		if( m_OBBDownloader != null ) {
			m_OBBDownloader.clearFileList();
		}
	}
	

	
	/** ダウンロード処理の開始（非同期処理
	 */
	public void startDownload() {
		if( m_OBBDownloader != null ) {
			m_OBBDownloader.start();
		}
	}
	
	
	
	/** ダウンロード処理の終了（非同期処理）
	 */
	public void endDownload() {
		if( m_OBBDownloader != null ) {
			m_OBBDownloader.end();
		}
	}
	
	
	
	/** ダウンロード対象のファイル番号の更新（ロカールを確認する
	 * @return ダウンロードが必要なファイルがある場合（true）
	 */
	public boolean updateDownloadFile() {
		return ( m_OBBDownloader == null ? false : m_OBBDownloader.updateFileNo() );
	}
	
	
	
	/** ダウンロード失敗時の処理
	 * 失敗したファイルを記録してダウンロードリストから外す
	 */
	public void failedDownload() {
		if( m_OBBDownloader != null ) {
			// The table index is read before the entry is removed, because the removal shifts the
			// list under the current file number.
			m_DLFailedList.add(m_OBBDownloader.getFileIndex( m_OBBDownloader.getFileNo() ));
			m_OBBDownloader.failedDownload();
		}
	}
	
	
	
	/** ダウンロードの完了を確認（非同期処理）
	 * @return 完了した場合（true）
	 */
	public boolean isDownloadDone() {
		return ( m_OBBDownloader == null ? false : m_OBBDownloader.isDone() );
	}
	
	
	
	/** ダウンロードのエラーを確認（非同期処理）
	 * @return エラーの場合（true）
	 */
	public boolean isDownloadError() {
		return ( m_OBBDownloader == null ? false : m_OBBDownloader.isError() );
	}
	
	
	public boolean isObbSizeError(){
		return ( m_OBBDownloader == null ? false : m_OBBDownloader.isObbSizeError() );
	}
	
	public boolean checkExistDownloadFiles() {
		// True only when every registered file exists with its exact registered size. An empty
		// list gives true, and a missing downloader gives false.
		boolean ret = false;
		if( m_OBBDownloader != null ) {
			for( int i=0; i<m_OBBDownloader.getFileNum(); i++ ) {
				if( !fileExists( m_OBBDownloader.getFileName( i ), m_OBBDownloader.getFileSize( i ) ) ) {
					return ret;
				}
			}
			ret = true;
		}
		return ret;
	}

	
	
	/** 指定のインデックスにあるobbファイルが存在するかどうかの判定関数
	 * @param no ファイルインデックス
	 * @return 存在する場合（true）
	 */
	public boolean checkExistFile( int no ) {
		// Passing -1 makes fileExists ignore the size.
		return fileExists( getDataFileName( no ), -1 ); //サイズはここでは考慮しない
	}

	
	
	/** ターゲットに登録されたデータのメインファイルのインデックスを取得
	 * @return ファイルインデックス
	 */
	public int getDataMainFileIndex() {
		// Returns the first main entry's table index, or -1 when no entry is flagged as main.
		int ret = -1;
		int cnt = 0;
		for( OBBFile obb : xOBBFiles ) {
			if( obb.mIsMain ) {
				ret = cnt;
				break;
			}
			
			cnt++;
		}
		return ret;
	}
	
	
	
	/** ターゲットに登録されたデータのメインファイルのファイル名を取得
	 * @return ファイル名
	 */
	public String getDataMainFileName() {
		int no = getDataMainFileIndex();
		return ( no >= 0 ? xOBBFiles[ no ].toFileName() : null );
	}
	
	
	
	/** ターゲットに登録されたデータ数を取得
	 * @return ファイル数
	 */
	public int getDataFileNum() {
		return xOBBFiles.length;
	}
	
	
	
	/** ターゲットに登録されたデータのファイル名を取得
	 * @param no ファイルインデックス
	 * @return ファイル名
	 */
	public String getDataFileName( int no ) {
		// Out-of-range indexes give null here, and 0 from getDataFileSize.
		return ( no > -1 && xOBBFiles.length > no ? xOBBFiles[ no ].toFileName() : null );
	}
	
	
	
	/** ターゲットに登録されたデータのファイルサイズを取得
	 * @param no ファイルインデックス
	 * @return ファイルサイズ
	 */
	public long getDataFileSize( int no ) {
		return ( no > -1 && xOBBFiles.length > no ? xOBBFiles[ no ].getFileSize() : 0 );
	}

	
	
	/** ターゲットに登録されたデータのダウンロード時メッセージを取得
	 * @param no ファイルインデックス
	 * @return メッセージ
	 */
	public String getDownloadingMessage( int no ) {
		return ( no > -1 && xDLMessages.length > no ? xDLMessages[ no ] : null );
	}
	

	/** 登録されたダウンロード対象のファイル数を取得
	 * @return ファイル数
	 */
	public int getDownloadFileNum() {
		return ( m_OBBDownloader == null ? 0 : m_OBBDownloader.getFileNum() );
	}

	
	/** ダウンロード対象のファイル名を取得
	 * @return ファイル名
	 */
	public String getDownloadFileName( int no ) {
		return ( m_OBBDownloader == null ? null : m_OBBDownloader.getFileName( no ) );
	}
	
	
	/** 現在ダウンロード対象のダウンロード時メッセージを取得
	 * @return メッセージ
	 */
	public String getNowDownloadMessage() {
		String ret = null;
		
		if( m_OBBDownloader != null ) {
			// Maps the downloader's current list position to a table index, then to its message; a
			// position past the list end yields -1 and so null.
			int file_idx = m_OBBDownloader.getFileIndex( m_OBBDownloader.getFileNo() );
			ret = getDownloadingMessage( file_idx );
		}
		
		return ret;
	}
	

	
	/** 登録されたダウンロード対象のファイルインデックスを取得
	 * @return ファイルインデックス
	 */
	public int getDownloadFileIndex( int no ) {
		return ( m_OBBDownloader == null ? -1 : m_OBBDownloader.getFileIndex( no ) );
	}

	
	
	/** 現在ダウンロード対象のファイルインデックスを取得
	 * @return ファイルインデックス
	 */
	public int getNowDownloadFileIndex() {
		return ( m_OBBDownloader == null ? -1 : m_OBBDownloader.getFileIndex( m_OBBDownloader.getFileNo() ) );
	}
	
	
	
	/**
	 * Reports whether an expansion file is on the device, and names not in the table give false.
	 * Otherwise Helpers.doesFileExist checks the expected location with the table size, without
	 * deleting a mismatch. Failing that, every path under the search root containing the name goes
	 * with the size to AppStorage.searchOBBFile, and a found file's parent directory is stored
	 * through setOBBPath.
	 */
	public boolean expansionFilesDelivered( String fileName ) {
		boolean isFile = false;
		
		int itemNo = getObbItemNo( fileName );
		if( itemNo != -1 ) {
			
			// 所定位置、ヘルパーで見つからない場合はSDカード上のOBBフォルダ以下を検索
			Trace.d("--------------> expansionFilesDelivered ファイル検索");
			boolean isFind = Helpers.doesFileExist( m_activity, fileName, getDataFileSize( itemNo ), false );
			if( !isFind ) {
				List<File> targetList = getFilesOfDirectory( new File( kSEARCH_ROOT_PATH ), fileName);
				File file = AppStorage.searchOBBFile( targetList, fileName, getDataFileSize( itemNo ) );
				
				if( file != null ) {
					setOBBPath(file.getParent());
					
					Trace.d("--------------> expansionFilesDelivered ファイル発見 = " + file.getParent() );

					isFile = true;
				}

				
				
			} else {

				Trace.d("--------------> expansionFilesDelivered その他" );
				
				isFile = true;
			}
		}
		
		return isFile;
	}
	
	/**
	 * Does the same lookup as expansionFilesDelivered but returns a directory: the parent of a
	 * searched match, or the standard obb directory for this package when the helper finds the
	 * file, or else an empty string. It does not update mOBBPath.
	 */
	public String expansionFilesPath( String fileName ) {
		String path = "";
		
		int itemNo = getObbItemNo( fileName );
		if( itemNo == -1 ) {
			
		} else {
		
			// 所定位置、ヘルパーで見つからない場合はSDカード上のOBBフォルダ以下を検索
			boolean isFind = Helpers.doesFileExist( m_activity, fileName, getDataFileSize( itemNo ), false );
			if( !isFind ) {
				List<File> targetList = getFilesOfDirectory( new File( kSEARCH_ROOT_PATH ), fileName);
				File file = AppStorage.searchOBBFile( targetList, fileName, getDataFileSize( itemNo ) );
				
				if( file == null) {
					// データがない場合
					path = "";
				} else {
					// データがある場合				
					Trace.d("--------------> expansionFilesPath ファイル発見 = " + file.getParent() );
					path = file.getParent();
				}
			} else {

				path = AppStorage.getExternalStoragePath() + "obb/" + m_activity.getPackageName() + "/";
				
				Trace.d("--------------> expansionFilesPath その他 = " + path );
			}
		}
		
		return path;
	}
	
	/**
	 * Uses an exact, case-sensitive match against table names and returns -1 when none matches. A
	 * null fileName also gives -1, since equals(null) is false.
	 */
	public int getObbItemNo( String fileName ) {
		int itemNo = -1;
		
		for( int i=0; i<getDataFileNum();i++ ) {
			if( getDataFileName( i ).equals(fileName) ) {
				itemNo = i;
				break;
			}
		}
		
		return itemNo;
	}
	
	/**
	 * ディレクトリを再帰検索
	 * @param dir
	 *            検索するディレクトリ
	 * @param fileNamePart
	 *            パスに含まれるべき文字列
	 * @return 該当するファイル達
	 */
	public static List<File> getFilesOfDirectory( File dir, String fileNamePart) {

		List<File> candidates = new ArrayList<File>();
		
		// Stops at missing or non-directory paths and at any absolute path containing "root". It
		// also stops at depth: "/mnt/a" splits into 3 parts, so a directory whose absolute path
		// has nine or more names is not listed.
		if (!dir.exists() || !dir.isDirectory() || dir.getAbsolutePath().contains("root") || dir.getAbsolutePath().split("/").length >= 10) {
			candidates = Collections.emptyList();
		} else {
			File[] files = dir.listFiles();
			if (files != null) {
				candidates = new ArrayList<File>(Arrays.asList(files));
			}
		}
		List<File> result = new ArrayList<File>();
		for (File file : candidates) {
			// The match is case-insensitive and tests the whole absolute path, so a directory
			// whose name contains the part is returned together with everything below it.
			if (file.getAbsolutePath().toLowerCase(Locale.JAPANESE).contains(fileNamePart.toLowerCase(Locale.JAPANESE))) {
				result.add(file);
			}
		}
		// 再帰的に検索対象データを探す
		List<File> recursiveResult = new ArrayList<File>();
		for (File file : candidates) {
			if (file.isDirectory()) {
				recursiveResult.addAll(getFilesOfDirectory(file, fileNamePart));
			}
		}
		// Direct matches come first, followed by matches from subdirectories in listing order.
		result.addAll(recursiveResult);

		return result;
	}
	
	public String getOBBPath(){
	     // Before any search has succeeded, this returns only the separator.
	     return mOBBPath + File.separator;
	}
	
	public void setOBBPath(String path){
	     mOBBPath = path;
	}
	


}
