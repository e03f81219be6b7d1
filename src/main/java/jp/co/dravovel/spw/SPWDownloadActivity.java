/*
 * Runs an OBB expansion-file download as a step machine (CHECK, DOWNLOAD_INIT, DOWNLOAD,
 * DOWNLOAD_END) and returns the outcome to the caller as a "result" extra with RESULT_OK. onCreate
 * builds the helper objects and the download manager settings. onResume starts a worker thread
 * whose run() calls exe() on each tick where loopWait returns 0, and onPause stops and joins that
 * thread. The IDownload callbacks, registered with the manager as dl_interface, drive a progress
 * dialog. Most fields are static, so every onCreate overwrites them and all code here sees the
 * most recently created instance's objects.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.vending.expansion.downloader.Helpers;

import downloader.IDownload;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.obb.downloader.OBBDownloadManager;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.Constant.DLResult;
import jp.co.dravovel.spw.Constant.IntentNumber;
import jp.rennetix.util.AppProgressDialog;
import jp.rennetix.util.AppStorage;
import jp.rennetix.util.AppUtility;

/**
 * OBBダウンロード管理Activity
 *
 */
public class SPWDownloadActivity extends Activity implements IDownload, Runnable {
	//--------------------------------------------------------------------------------------
	// 定数、変数の初期化
	//--------------------------------------------------------------------------------------
	// デバッグ用
	private static final String kTAG = "SPWDownloadActivity";				// TAG

	// State
	private static Activity m_activity = null;								// アクティビティ
	/**
	 * Static, like the objects below it, so each onCreate replaces the previous instance's
	 * objects.
	 */
	private static SPWManager spw;											// SPWManagerオブジェクト
	private static AppUtility m_utility;									// AppUtilityオブジェクト
	private static AppStorage m_storage;									// AppStorageオブジェクト
	private static SPWExpansionFile m_exFile;								// SPWExpansionFileオブジェクト
	private static OBBDownloadManager OBBDLMgr;			 					// OBBDownloadManagerオブジェクト
	private static AppProgressDialog mProDialogExp = null;					// プログレスダイアログ

	// 処理実行用
	private Thread	thread;													// 処理スレッド
	/**
	 * Stays false until the first tick that passes loopWait. After that each tick calls resume(),
	 * and onPause calls pause(); nothing here sets it back to false.
	 */
	private boolean	resume;													// 再開管理変数
	/**
	 * Volatile because the UI thread writes it in endLoop and onDestroy, while the worker thread
	 * reads it in run()'s loop condition.
	 */
	private volatile boolean	isRunning;												// 処理実行フラグ
	/**
	 * The step exe() runs on the next tick. Only init() and exe() assign it.
	 */
	private static int m_step;												// 実行ステップ
	private static int m_before;											// 前ステップ

	// ステップ
	class STEP_NUM {
		/**
		 * WAIT is the step exe() sets right after finish(), so later ticks do nothing until
		 * onPause stops the loop.
		 */
		public static final int WAIT = 0;  			// 処理なし
		public static final int CHECK = 1;		// 通信チェック
		public static final int DOWNLOAD_INIT = 2;		// ダウンロード開始
		public static final int DOWNLOAD = 3;			// ダウンロード中
		public static final int DOWNLOAD_END = 4;		// ダウンロード終了
	}



	/**
	 * OBBダウンロード管理Activity生成　(初回)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// インスタンス生成
		m_activity = this;
		// Told about the download's start and end in the DOWNLOAD_INIT and DOWNLOAD steps.
		spw = new SPWManager(m_activity);
		m_storage = new AppStorage();
		m_utility = new AppUtility();
		m_utility.setMainActivity(m_activity);

		// ダイアログ生成
		mProDialogExp = new AppProgressDialog(m_activity);
		mProDialogExp.setCancelable(false);
		// The maximum stays 0 until SetProgressMax supplies the real total.
		mProDialogExp.setMax(0);
		// While the dialog has focus, the volume keys adjust the music stream.
		mProDialogExp.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		OBBDownloadManager.Settings dl_settings = new OBBDownloadManager.Settings();
		dl_settings.is_debug = SPWDebug.IsDebug();													// デバッグ設定
		dl_settings.is_serv = SPWDebug.IsDLSever();													// 本番、評価設定
		dl_settings.context = m_activity;															// コンテキスト
		dl_settings.dl_interface = this;															// ダウンロードインターフェース
		dl_settings.sd_path = AppStorage.getExternalStoragePath();									// データ保存場所(内部ストレージ/外部ストレージ)
		dl_settings.sd_storage = AppStorage.getExternalStorageRoot();								// 外部ストレージのルートPath
		// For a package named a.b this gives "obb/a.b/".
		dl_settings.local_path = "obb/" + m_activity.getPackageName() + "/";						// 端末内パス 前後に「/」をつけること

		// アプリ番号の取得
		String APP_NUM = SPWProperties.getProperty("APP_NUM") + "/";

		// The APP_NUM property, with a "/" appended, is passed as the manager's third argument.
		OBBDLMgr = new OBBDownloadManager(m_activity, dl_settings, APP_NUM);						// OBBDownloadManager

		// ダウンロードファイル生成
		m_exFile = new SPWExpansionFile(m_activity);

		// 変数初期化
		init();
	}
	/**
	 * OBBダウンロード管理Activity開始
	 */
	@Override
	protected void onStart() {
		Trace.d("onStart：" + kTAG);
		super.onStart();
		Trace.d("onStart：アクティビティ開始");
	}
	/**
	 * OBBダウンロード管理Activity再開
	 */
	@Override
	protected void onRestart() {
		Trace.d("onRestart：" + kTAG);
		super.onRestart();
		Trace.d("onRestart：アクティビティ再開");
	}
	/**
	 * OBBダウンロード管理Activity復帰
	 */
	@Override
	protected void onResume() {
		// Each onResume starts a fresh worker thread, and onPause joins it, so while the Activity
		// is in the foreground only one loop runs.
		Trace.d("onResume：" + kTAG);
		super.onResume();
		Trace.d("onResume：アクティビティ復帰");
		// メインループ再開
		restartLoop();
	}
	/**
	 * OBBダウンロード管理Activity休止
	 */
	@Override
	public void onPause() {
		Trace.d("onPause：" + kTAG);
		super.onPause();
		Trace.d("onPause：アクティビティ休止");
		// 再開状態ならば休止を行う
		if(resume) {
			// pause() is only called once the loop has ticked at least once; in this class it does
			// nothing.
			pause();
		}
		// メインループ終了
		endLoop();
	}
	/**
	 * OBBダウンロード管理Activity停止
	 */
	@Override
	public void onStop() {
		Trace.d("onStop：" + kTAG);
		super.onStop();
		Trace.d("onStop：アクティビティ停止");
	}
	/**
	 * OBBダウンロード管理Activity終了
	 */
	@Override
	public void onDestroy() {
		Trace.d("onDestroy：" + kTAG);
		super.onDestroy();
		Trace.d("onDestroy：アクティビティ終了 ");
		// メインループ停止フラグOFF
		isRunning = false;
		// onPause has normally already joined the thread. Clearing the flag here also ends any
		// loop that is still running.
		thread = null;
		// ガーベッジコレクター開放
		System.gc();
	}


	/**
	 * OBBダウンロード管理Activity　バックキーで終了させない
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the back key
		// cannot close this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * OBBダウンロード管理Activity　変数初期化
	 */
	private void init() {
		// ウェイト時間設定　※通常50
		m_utility.setWaitTime(50);
		// The tick counter kept in AppUtility is reset together with the 50 wait time.
		m_utility.laststep = 0;

		// 実行ステップ
		m_before = STEP_NUM.CHECK;
		// Both step values start at CHECK, so the first working tick tests the network.
		m_step = STEP_NUM.CHECK;
	}



	//--------------------------------------------------------------------------------------
	// メインループ関連
	//--------------------------------------------------------------------------------------
	/**
	 * メインループ再開
	 */
	public void restartLoop() {
		// The flag is set before start(), so the new thread's first check of isRunning sees true.
		Trace.d("restartLoop");
		// フラグ初期化
		isRunning = true;

		// メインループスレッド生成
		thread = new Thread(this);
		// メインループスレッド起動
		thread.start();
	}
	/**
	 * メインループ停止
	 */
	public void endLoop() {
		Trace.d("endLoop");
		// Needs thread to be set by restartLoop; onResume always runs before onPause, so it has
		// been.
		synchronized(thread) {
			isRunning = false;
		}
		// join blocks the UI thread until run() sees the cleared flag, which happens after any
		// loopWait or exe pass already in progress.
		try {
			// メインループスレッド終了まで待機
			thread.join();
		} catch (InterruptedException e) {
			// If interrupted, the method still clears thread and carries on.
			e.printStackTrace();
		}
		// 開放
		thread = null;
		// ガーベッジコレクター開放
		System.gc();
	}
	/**
	 * 休止
	 */
	private void pause() {
	}
	/**
	 * 復帰
	 */
	private void resume() {
	}
	/**
	 * メインループ
	 */
	public void run() {
		// 継続ループ処理
		while(isRunning) {
			// ウェイトカット
			int loop = m_utility.loopWait();

			// ウェイトカットが0の場合(＝ウェイトカット処理なし)のみメイン処理実行
			if(loop == 0) {
				// イニシャライズ
				if(!resume) {
					// メインループ再開フラグON
					resume = true;
				}
				// 復帰
				else {
					// 復帰処理
					resume();
				}
				// 実行ステップ保持
				m_before = m_step;

				// exe runs on the worker thread, so setResult and finish below are called from it.
				exe();
			}
		}
	}



	//--------------------------------------------------------------------------------------
	// ステップ毎処理
	//--------------------------------------------------------------------------------------
	public void exe() {
		// 実行ステップ
		switch(m_step) {
		// ここに処理が入りません
		case STEP_NUM.WAIT:
			// Idle state after a result has been returned.
			break;

		// 通信の確認
		case STEP_NUM.CHECK:
			// ネットワークチェック
			if (isNetConnectError() == true) {
				// With no network, NETWORK_ERROR is returned before any old files are deleted or
				// flags saved.
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				/*
				 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
				 */
				Trace.d("Download 通信エラー");
				extras.putInt("result", DLResult.NETWORK_ERROR);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
				// Switching to WAIT stops the next tick from sending the result and calling
				// finish() again.
				m_step = STEP_NUM.WAIT;
				break;
			}

			// ダウンロード関連処理初期化
			OBBDLMgr.deleteOldFiles();

			// アップデートファイル名の登録
			OBBDLMgr.registDownloadFileName();


			// ダウンロード状態を保存
			m_exFile.setIsDownload(true);
			// setIsDownload has already committed the flag to preferences, so it stays set even if
			// the download never completes. The next tick starts the download.
			m_step = STEP_NUM.DOWNLOAD_INIT;
			break;

		//  ダウンロード開始
		case STEP_NUM.DOWNLOAD_INIT:
			// The manager starts first, then SPWManager is notified; from the next tick on,
			// DOWNLOAD polls for completion.
			OBBDLMgr.startDownload();
			spw.startDownload();
			m_step = STEP_NUM.DOWNLOAD;
			break;

		// ダウンロード
		case STEP_NUM.DOWNLOAD:
			// 終了判定
			if( OBBDLMgr.isDownloadDone() == true ) {
				// ダウンロードファイルの保存先パス
				String s_path = OBBDLMgr.getDataMainFileName();
				// Directory plus file name. For example, directory "d" and name "x.obb" give
				// "d/x.obb".
				String e_path = OBBDLMgr.expansionFilesPath(s_path) + "/" + s_path;

				// 最終的なパスを保持
				m_exFile.setFilePath(e_path);

				// The manager is closed before SPWManager is told the download finished. COMPLETED
				// is sent one tick later from DOWNLOAD_END.
				OBBDLMgr.endDownload();
				spw.finishDownload();

				m_step = STEP_NUM.DOWNLOAD_END;
				break;

			} else {
				// ダウンロード容量チェック
				if (Helpers.isLowStorage()) {
					// Failure checks run in this order: low storage, then network, then manager
					// error. The first match dismisses the dialog and returns its code.
					DismissProgressExp();

					Intent intent = new Intent();
					Bundle extras = new Bundle();
					/*
					 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
					 */
					extras.putInt("result", DLResult.SDCARD_FULL);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
					m_step = STEP_NUM.WAIT;
					break;
				}

				// ネット接続エラー
				if (isNetConnectError() == true) {
					DismissProgressExp();

					Intent intent = new Intent();
					Bundle extras = new Bundle();
					/*
					 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
					 */
					extras.putInt("result", DLResult.NETWORK_ERROR);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
					m_step = STEP_NUM.WAIT;
					break;
				}

				// ダウンロードエラー
				if (OBBDLMgr.isDownloadError()) {
					DismissProgressExp();

					Intent intent = new Intent();
					Bundle extras = new Bundle();
					/*
					 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
					 */
					extras.putInt("intent", IntentNumber.DOWNLOAD);
					// Only this failure result also carries an "intent" extra. A size error is
					// reported apart from a generic failure.
					if(OBBDLMgr.isObbSizeError()){
						extras.putInt("result", DLResult.SIZE_ERROR);
					}else{
						extras.putInt("result", DLResult.FAILED);
					}
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
					m_step = STEP_NUM.WAIT;

					break;
				}
			}
			// No check matched, so the step stays DOWNLOAD and polls again on the next tick.
			break;

		// ダウンロード終了
		case STEP_NUM.DOWNLOAD_END:
			// Reached one tick after the DOWNLOAD step sees the download finished and saves the
			// file path.
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			/*
			 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
			 */
			extras.putInt("result", DLResult.COMPLETED);
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
			m_step = STEP_NUM.WAIT;
			break;
		// 存在しないステップ
		default:
			break;
		}

	}

	//--------------------------------------------------------------------------------------
	// その他関数群
	//--------------------------------------------------------------------------------------
	// ネットワーク未接続ならtrue
	private boolean isNetConnectError(){
		// Inverts AppUtility.isConnectNetwork, so true means no connection.
		boolean flg = AppUtility.isConnectNetwork();

		return !flg;
	}
	//--------------------------------------------------------------------------------------
	// OBBダウンロード関連関数群
	//--------------------------------------------------------------------------------------
	@Override
	public void SetProgressMax(int number) {
		// This and SetProgress change the dialog on the calling thread, while ShowProgressExp
		// posts its work to the UI thread.
		mProDialogExp.setMax(number);
	}

	@Override
	public void SetProgress(int number) {
		mProDialogExp.setProgress(number);
	}

	/**
	 * プログレスバー表示
	 */
	@Override
	public void ShowProgressExp()
	{
		Trace.d("ShowProgressExp()");

		// Posted to the UI thread, so the message is read from the manager when the Runnable runs,
		// not when this method is called.
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				mProDialogExp.setTitle("しばらくお待ちください");
				mProDialogExp.setMessage(OBBDLMgr.getNowDownloadMessage());
				mProDialogExp.show();
			}
		});
	}

	/**
	 * プログレスバーを閉じる
	 */
	@Override
	public void DismissProgressExp()
	{
		Trace.d("DismissProgressExp()");

		// Only a visible dialog is dismissed, so extra calls, such as those from the error
		// branches, do nothing.
		if (mProDialogExp.isShowing() == true)
		{
			Trace.d("DismissProgressExp call dismiss");
			mProDialogExp.dismiss();
		}
	}
}
