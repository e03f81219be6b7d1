/*
 * Checks whether a usable OBB file is already present and returns CheckResult.FILE_OK or FILE_NONE
 * in the "result" extra. It uses the same worker-thread loop as the download screen: onResume
 * starts the thread, run() calls exe() on each tick where loopWait returns 0, and onPause stops
 * and joins it. The steps run INIT (wait dialog plus a 2000 timer wait), then CHECK (ask the
 * manager whether a download is needed), then RESULT (once the dialog is hidden, save the path and
 * finish). The IDownload callbacks are empty, so manager progress reports draw nothing here.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import downloader.IDownload;

import jp.co.dravovel.fanction.ProgressDialogManager.ProgressStatus;
import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.obb.downloader.OBBDownloadManager;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.Constant.CheckResult;
import jp.co.dravovel.spw.dialog.ShowProgressDialog;
import jp.rennetix.util.AppStorage;
import jp.rennetix.util.AppUtility;

/**
 * OBBファイルチェックActivity
 *
 */
public class SPWFileCheckActivity extends Activity implements IDownload, Runnable {
	//--------------------------------------------------------------------------------------
	// 定数、変数の初期化
	//--------------------------------------------------------------------------------------
	// デバッグ用
	private static final String kTAG = "SPWFileCheckActivity";				// TAG

	// State
	private static Activity m_activity = null;								// アクティビティ
	private static AppUtility m_utility;									// AppUtilityオブジェクト
	private static AppStorage m_storage;									// AppStorageオブジェクト
	private static SPWExpansionFile m_exFile;								// SPWExpansionFileオブジェクト
	private static OBBDownloadManager OBBDLMgr;								// OBBDownloadManagerオブジェクト
	/**
	 * Used by the INIT step's wait and cancelled in pause().
	 */
	private static SPWTimerEvent		m_timer;							// タイマーオブジェクト
	/**
	 * RESULT waits for this dialog's status to become HIDE.
	 */
	private static ShowProgressDialog 	m_progress;							// プログレス

	/**
	 * True only when updateDownloadFile reports that no download is needed. init() resets it.
	 */
	private static boolean isOBB;

	// 処理実行用
	private Thread	thread;													// 処理スレッド
	/**
	 * Goes true on the first working tick. After that onPause calls pause(), which cancels the
	 * timer.
	 */
	private boolean	resume;													// 再開管理変数
	/**
	 * Volatile because the UI thread clears it while the worker thread reads it.
	 */
	private volatile boolean	isRunning;												// 処理実行フラグ
	private static int m_step;												// 実行ステップ
	private static int m_before;											// 前ステップ

	/**
	 * ステップ
	 */
	class STEP_NUM {
		public static final int WAIT = 0;				// 処理なし
		public static final int INIT = 1;				// 初期設定
		public static final int CHECK = 2;				// OBBファイルチェック
		public static final int RESULT = 3;				// 結果
	}



	/**
	 * OBBファイルチェックActivity生成　(初回)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// インスタンス生成
		m_activity = this;
		m_storage = new AppStorage();
		m_utility = new AppUtility();
		m_utility.setMainActivity(m_activity);


		OBBDownloadManager.Settings dl_settings = new OBBDownloadManager.Settings();
		dl_settings.is_debug = SPWDebug.IsDebug();													// デバッグ設定
		dl_settings.is_serv = SPWDebug.IsDLSever();													// 本番、評価設定
		dl_settings.context = m_activity;															// コンテキスト
		dl_settings.dl_interface = this;															// ダウンロードインターフェース
		dl_settings.sd_path = AppStorage.getExternalStoragePath();									// データ保存場所(内部ストレージ/外部ストレージ)
		dl_settings.sd_storage = AppStorage.getExternalStorageRoot();								// 外部ストレージのルートPath
		dl_settings.local_path = "obb/" + m_activity.getPackageName() + "/";						// 端末内パス 前後に「/」をつけること

		// アプリ番号の取得
		String APP_NUM = SPWProperties.getProperty("APP_NUM") + "/";

		// Built with the same settings shape as the download screen, so both use the same local
		// path and APP_NUM for file names.
		OBBDLMgr = new OBBDownloadManager(m_activity, dl_settings, APP_NUM);						// OBBDownloadManager

		// ダウンロードファイル生成
		m_exFile = new SPWExpansionFile(m_activity);

		m_timer = new SPWTimerEvent(m_activity);
		m_progress = new ShowProgressDialog(m_activity);

		// 変数初期化
		init();
	}
	/**
	 * OBBファイルチェックActivity開始
	 */
	@Override
	protected void onStart() {
		Trace.d("onStart：" + kTAG);
		super.onStart();
		Trace.d("onStart：アクティビティ開始");
	}
	/**
	 * OBBファイルチェックActivity再開
	 */
	@Override
	protected void onRestart() {
		Trace.d("onRestart：" + kTAG);
		super.onRestart();
		Trace.d("onRestart：アクティビティ再開");
	}
	/**
	 * OBBファイルチェックActivity復帰
	 */
	@Override
	protected void onResume() {
		Trace.d("onResume：" + kTAG);
		super.onResume();
		Trace.d("onResume：アクティビティ復帰");
		// メインループ再開
		restartLoop();
	}
	/**
	 * OBBファイルチェックActivity休止
	 */
	@Override
	public void onPause() {
		Trace.d("onPause：" + kTAG);
		super.onPause();
		Trace.d("onPause：アクティビティ休止");
		// 再開状態ならば休止を行う
		if(resume) {
			// The timer is only cancelled once the loop has ticked at least once.
			pause();
		}
		// メインループ終了
		endLoop();
	}
	/**
	 * OBBファイルチェックActivity停止
	 */
	@Override
	public void onStop() {
		Trace.d("onStop：" + kTAG);
		super.onStop();
		Trace.d("onStop：アクティビティ停止");
	}
	/**
	 * OBBファイルチェックActivity終了
	 */
	@Override
	public void onDestroy() {
		Trace.d("onDestroy：" + kTAG);
		super.onDestroy();
		Trace.d("onDestroy：アクティビティ終了 ");
		// メインループ停止フラグOFF
		isRunning = false;
		// Also stops a loop that onPause did not join.
		thread = null;
		// ガーベッジコレクター開放
		System.gc();
	}


	/**
	 * OBBファイルチェックActivity　バックキーで終了させない
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK returns false without calling super, so the screen cannot be left with the back
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * OBBファイルチェックActivity　変数初期化
	 */
	private void init() {
		// ウェイト時間設定　※通常50
		m_utility.setWaitTime(50);
		m_utility.laststep = 0;

		isOBB = false;

		// 実行ステップ
		m_before = STEP_NUM.INIT;
		// The first working tick shows the wait dialog.
		m_step = STEP_NUM.INIT;
	}



	//--------------------------------------------------------------------------------------
	// メインループ関連
	//--------------------------------------------------------------------------------------
	/**
	 * メインループ再開
	 */
	public void restartLoop() {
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
		// Needs thread set by restartLoop, which onResume always runs before onPause.
		synchronized(thread) {
			isRunning = false;
		}
		try {
			// メインループスレッド終了まで待機
			thread.join();
		} catch (InterruptedException e) {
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
		// Only the timer is cancelled here; INIT calls wait(2000) again on later ticks.
		m_timer.cancel();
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

				// Runs on the worker thread, so finish and setResult in exe come from it.
				exe();
			}
		}
	}



	//--------------------------------------------------------------------------------------
	// ステップ毎処理
	//--------------------------------------------------------------------------------------
	/**
	 * 処理実行
	 */
	private void exe() {
		// 実行ステップ
		switch(m_step) {
		// ここに処理が入りません
		case STEP_NUM.WAIT:
			// Idle state after a result has been returned.
			break;
			
		// 初期設定
		case STEP_NUM.INIT:
			// 待機ダイアログを表示し、一定時間待ってからチェックへ進む
			m_progress.progressDialog_WAIT();
			// progressDialog_WAIT is called on every tick spent in INIT. The step moves on only
			// when wait_dismiss and m_timer.wait(2000) both return true on the same tick.
			if (m_progress.wait_dismiss()) {
				if(m_timer.wait(2000)) {
					m_step = STEP_NUM.CHECK;
				}
			}
			
			break;
			
		// OBBファイルチェック
		case STEP_NUM.CHECK:
			{
				// アップデートファイル名の登録
				OBBDLMgr.registDownloadFileName();
	
				// ダウンロードが必要か調べる
				boolean obb_dl = OBBDLMgr.updateDownloadFile();
				
				// obbがあり・ファイルが正常な場合のみtrue
				if(!obb_dl){
					// The manager's answer is inverted: "no download needed" (false) becomes isOBB
					// true.
					isOBB = true;
				}else{
					isOBB = false;
				}
				
				// 非表示
				m_progress.dismiss();
				
				// The dialog is dismissed before the step changes, and RESULT then waits until its
				// status reports HIDE.
				m_step = STEP_NUM.RESULT;
				break;
			}
		// 結果の処理
		case STEP_NUM.RESULT:
			// While the dialog is not yet HIDE, nothing happens and the same check repeats on the
			// next tick.
			if(m_progress.getStatus() == ProgressStatus.HIDE) {
				// OBB利用可能な場合
				if(isOBB){
					// ダウンロードファイルの保存先パス
					String s_path = OBBDLMgr.getDataMainFileName();
					// Directory plus file name, built the same way as on the download screen, for
					// example "d" and "x.obb" give "d/x.obb".
					String e_path = OBBDLMgr.expansionFilesPath(s_path) + "/" + s_path;

					// 最終的なパスを保持
					m_exFile.setFilePath(e_path);
					
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					/*
					 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
					 */
					extras.putInt("result", CheckResult.FILE_OK);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					// The path is saved to preferences before finish, so the caller can read it
					// through SPWExpansionFile.
					finish();
					m_step = STEP_NUM.WAIT;
					break;
				} else{ // OBB利用不可の場合
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					/*
					 * Intent#StartActivityForResult()　から戻ってくる際の-Intentに渡すパラメーター定義
					 */
					extras.putInt("result", CheckResult.FILE_NONE);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
					// FILE_NONE leaves the saved path unchanged.
					m_step = STEP_NUM.WAIT;

					break;
				}
			}
			break;
			
		// 存在しないステップ
		default:
			break;
		}

	}


	//--------------------------------------------------------------------------------------
	// OBBダウンロード関連関数群
	//--------------------------------------------------------------------------------------
	@Override
	public void SetProgressMax(int number) {
	}

	/**
	 * All four IDownload callbacks are empty here; this screen shows its own dialog through
	 * ShowProgressDialog.
	 */
	@Override
	public void SetProgress(int number) {
	}

	/**
	 * プログレスバー表示
	 */
	@Override
	public void ShowProgressExp()
	{
	}

	/**
	 * プログレスバーを閉じる
	 */
	@Override
	public void DismissProgressExp()
	{
	}
}
