/*
 * Runs the SDK start-up sequence as a state machine polled on a worker thread: a network check,
 * easy auth, an optional login with a news dialog, an optional debug mission erasure, an event
 * check and then a version check. The sequence ends by returning an AuthResult code under the
 * "result" extra. onResume starts a thread whose run() loops while isRunning and lets exe()
 * advance at most one step each time AppUtility.loopWait() returns 0. run() cancels SPWTimerEvent
 * whenever the step changes. onPause ends the loop and joins the thread. Most state, including the
 * current step, SPWManager and the progress dialog, lives in static fields that onCreate
 * reassigns.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.dravovel.fanction.ProgressDialogManager.ProgressStatus;
import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWConsts;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.Constant.ConstTime;
import jp.co.dravovel.spw.dialog.ShowProgressDialog;
import jp.co.dravovel.spw.extension.news.NewsDialog;
import jp.rennetix.util.AppUtility;

public class SPWAuthActivity extends Activity implements Runnable {

    private static final String kTAG = "SPWAuthActivity";
    
	/**
	 * Codes for m_step. Most come in INIT/main pairs that share one case block: the INIT half
	 * waits for the progress dialog or starts a request, and the main half polls for the result.
	 * WAIT (0) is the idle step set after finish(); exe() does nothing there.
	 */
	class STEP_NUM {
		
		/** 動作 処理番号 */
		public static final int WAIT = 0;
		public static final int PREINIT = 1;
		public static final int START_CONNECT = 2;
		public static final int EASY_AUTH = 3;
		public static final int AUTH_INIT = 4;
		public static final int AUTH = 5;
		public static final int AUTH_ERROR_INIT = 6;
		public static final int AUTH_ERROR = 7;
		public static final int NON_CHARGES_INIT = 8;
		public static final int NON_CHARGES = 9;
		public static final int START_UPDATE = 10;
		public static final int CHECK_UPDATE_INIT = 11;
		public static final int CHECK_UPDATE = 12;
		public static final int CONF_UPDATE_INIT = 13;
		public static final int CONF_UPDATE = 14;
		public static final int CONF_FORCE_UPDATE_INIT = 15;
		public static final int CONF_FORCE_UPDATE = 16;
		public static final int UPDATE_ERROR_INIT = 17;
		public static final int UPDATE_ERROR = 18;
		public static final int COMPLETED = 19;
		public static final int CHECK_EVENT_INIT = 20;
		public static final int CHECK_EVENT = 21;
		public static final int DEBUG_START = 22;
		public static final int DEBUG_INIT = 23;
		public static final int DEBUG = 24;
		
	}

	/**
	 * This is static and replaced in onCreate; init() sets its wait to 50 and resets laststep, and
	 * run() advances only when loopWait() returns 0.
	 */
	private static AppUtility m_utility = null;
	private static ShowProgressDialog m_progress;
	private static SPWManager spw;
	private static NewsDialog m_news;
	
	private static SPWTimerEvent m_timer;
	/**
	 * m_step is the current state, read and written by exe(); m_before holds its value from before
	 * the last exe() call so run() can detect a transition.
	 */
	private static int m_step;
	private static int m_before;
	/**
	 * This stays false until run() has passed its first allowed tick, and onPause calls pause()
	 * only after that.
	 */
	private boolean resume;
	/**
	 * When this is true, AUTH_INIT shows a NewsDialog and AUTH does not read the login status
	 * until that dialog reports it is closed.
	 */
	private static boolean isNews = false;
		
	private Thread thread;
	/**
	 * run() reads this on the worker thread, while restartLoop and endLoop write it from the UI
	 * thread.
	 */
	private volatile boolean isRunning;
	// アクティビティー管理
	private static Activity m_activity = null;

    

	

	/** アクティビティー管理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//レイアウトをセット
		setContentView(R.layout.start);


		//ニュースが表示されるかどうか
		isNews = false;
		Intent intent = getIntent();
		// A missing extra leaves news off.
		isNews = intent.getBooleanExtra("isNews", false);

		// The static activity is what SPWManager, AppUtility, the progress dialog, the timer and
		// the news dialog are all built with or shown on.
		m_activity = this;

		// 通信関連
		spw = new SPWManager(m_activity);
		m_utility = new AppUtility();
		AppUtility.setMainActivity(m_activity);
		m_progress = new ShowProgressDialog(m_activity);
		m_timer = new SPWTimerEvent(m_activity);
	
		//初期化
		init();
	}
	


	@Override
	protected void onStart() {
		Trace.d("onStart：SPWAuthActivity");
		super.onStart();
		Trace.d("onStart：アクティビティ開始");
	}
	@Override
	protected void onRestart() {
		Trace.d("onRestart：SPWAuthActivity");
		super.onRestart();
		Trace.d("onRestart：アクティビティ再開");
	}
	@Override
	protected void onResume() {
		Trace.d("onResume：SPWAuthActivity");
		super.onResume();
		Trace.d("onResume：アクティビティ復帰");
		
		// Android pairs each onResume with an onPause whose endLoop joins the thread, so one loop
		// thread runs at a time.
		restartLoop();
	}
	@Override
	public void onPause() {
		Trace.d("onPause：SPWAuthActivity");
		super.onPause();
		Trace.d("onPause：アクティビティ休止");
		
		
		// The timer is cancelled here only after the loop has had its first allowed tick.
		if (resume) {
			pause();
		}
		// This blocks the UI thread until run() sees isRunning is false and returns, which can
		// take up to one exe() step.
		endLoop();

	}
	@Override
	public void onStop() {
		Trace.d("onStop：SPWAuthActivity");
		
		// 親クラスの onStop()を呼び出す
		super.onStop();
		Trace.d("onStop：アクティビティ停止");
	}
	@Override
	public void onDestroy() {
		Trace.d("onDestroy：SPWAuthActivity");
		
		// 親クラスの onDestroy()を呼び出す
		super.onDestroy();
		Trace.d("onDestroy：アクティビティ終了 ");
		
		// The loop thread is not joined here, because onPause runs before onDestroy and has
		// already ended it.
		m_timer.cancel();
		isRunning = false;
		thread = null;
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super.onKeyDown; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void init(){
		
		// The loop wait is 50, laststep is 0, and both step fields start at PREINIT, so the first
		// allowed tick checks the network connection.
		m_utility.setWaitTime(50);
		m_utility.laststep = 0;
		m_before = STEP_NUM.PREINIT;
		m_step = STEP_NUM.PREINIT;
	}

	public void restartLoop() {
		Trace.d("restartLoop");
		isRunning = true;
		// A new Thread is needed on each call because a Thread that has finished cannot be started
		// again.
		thread = new Thread(this);
		thread.start();
	}

	public void endLoop() {
		Trace.d("endLoop");
		// isRunning is volatile, so run() sees false without this lock; the join() below is what
		// waits until the loop has left.
		synchronized (thread) {
			isRunning = false;
		}

		try {
			// If the join is interrupted, the stack trace is printed and thread is still cleared
			// without waiting for run() to end.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
		System.gc();
	}	
	
	private void pause() {
	    /** 動作中の終了 */
    	m_timer.cancel();
	}

	/**
	 * run() calls this empty hook on every allowed tick after the first.
	 */
	private void resume() {
	}	
	


	@Override
	public void run() {
		// A step runs only on passes where loopWait() returns 0; other passes just loop again.
		while (isRunning) {
			/** スレッド有効 */
			if (m_utility.loopWait() == 0) {
				/** 動作許可 */
				
				if (!resume) {
					/** 初回はフラグのみ立てる */
					resume = true;
				} else {
					resume();
				}

				// Saving the step before exe() lets the check below see any transition that exe()
				// made during this tick.
				m_before = m_step;
				
				/** メイン動作 */
				exe();
				
				// Any step change cancels SPWTimerEvent before the next tick runs the new step.
				if (m_before != m_step) {
					
					/** 処理変更時はタイマーをキャンセル */
					m_timer.cancel();
				}				
		
			}
		}
		
	}
	/**
	 * Runs one tick: each case polls a condition and, once it holds, sets m_step to the next step,
	 * so a step repeats on every tick until then. Example: if EASY_AUTH reads getHttpStatus() ==
	 * -3, it dismisses the progress dialog and moves to AUTH_INIT, which waits for the dialog to
	 * hide, calls login() and moves to AUTH.
	 */
	private void exe(){
		switch (m_step) {
		case STEP_NUM.WAIT:
			break;
			
		/** 初期処理 */
		case STEP_NUM.PREINIT:
			
			/** インターネット接続 */
			if (!spw.isConnect()){
				/** インターネット接続エラー */	
				m_step = STEP_NUM.AUTH_ERROR_INIT;
			}else{
				
				/** プログレス表示 */
				m_progress.progressDialog_WAIT();				
				// The next step waits for wait_dismiss() and the ConstTime.WAIT interval before it
				// makes any network call.
				m_step = STEP_NUM.START_CONNECT;
			}
			break;
			
		/** 接続完了 */
		case STEP_NUM.START_CONNECT:
			
			/** アニメーション完了を待つ */
	    	if(m_progress.wait_dismiss() && m_timer.wait(ConstTime.WAIT)){
				
				/** 登録処理開始 */
				spw.startUp();
				//簡単認証
				spw.getUserProf(true);		
				// The result of getUserProf(true) is polled through getHttpStatus() in EASY_AUTH.
				m_step = STEP_NUM.EASY_AUTH;
			}
			break;
			
		/** 簡単認証 */	
		case STEP_NUM.EASY_AUTH:
			// The timeout is checked before the status, so a response that arrives after TIME_OUT
			// still ends in AUTH_ERROR_INIT. -3 leads to login, -1 to non-member, and -100 or any
			// other isError status to the auth error; any other status keeps polling.
			if(m_timer.timeOut(ConstTime.TIME_OUT)){// タイムアウト
				m_progress.dismiss();	
				/** 認証エラー */
				m_step = STEP_NUM.AUTH_ERROR_INIT;
			}else if (spw.getHttpStatus() == SPWConsts.Status.SUCCESS){
				
				// デバッグ設定でミッション消去が有効なら先に消去を発火させる
				m_progress.dismiss();	
				// The flow goes through DEBUG_START before the update steps only when SPWDebug's
				// mission erasure is on.
				if (SPWDebug.isErasureMissons()) {
					
					/** ------- */
					/** デバッグ */
					/** ------- */
					m_step = STEP_NUM.DEBUG_START;	
			
				}else{
					
					/** -------- */
					/** 次の処理 */
					/** -------- */
					m_step = STEP_NUM.START_UPDATE;	
				}
				
			}else if (spw.getHttpStatus() == -3){
				
				/** ログインへ */
				m_progress.dismiss();	
				m_step = STEP_NUM.AUTH_INIT;		

			}else if (spw.getHttpStatus() == -1){
				
				/** 非会員 */
				m_progress.dismiss();	
				m_step = STEP_NUM.NON_CHARGES_INIT;		

			}else if (spw.getHttpStatus() == -100){
				
				/** ネットワークエラー */	
				m_progress.dismiss();	
				m_step = STEP_NUM.AUTH_ERROR_INIT;		

			}else if(SPWConsts.Status.isError(spw.getHttpStatus())){	
				
				/** 一般エラー */
				m_progress.dismiss();	
				m_step = STEP_NUM.AUTH_ERROR_INIT;	
			}
			break;
			
		/** ----------------------------- */
		/** 認証   */
		/** ----------------------------- */
		case STEP_NUM.AUTH_INIT:
		case STEP_NUM.AUTH:
			
			
			/** プログレス表示 */
			if (m_step == STEP_NUM.AUTH_INIT) {
				/** 初期化 */
				if(m_progress.getStatus() == ProgressStatus.HIDE){
					
					/** ニュースが表示される場合は表示する */
					if(isNews){
						// The news dialog is shown as non-cancelable before login() is called.
						m_news = NewsDialog.newInstance(m_activity);
						m_news.setCancelable(false);
						m_news.show(m_activity.getFragmentManager(), "showNewsDialog");
					}
					
					//認証処理
					spw.login();
					m_step = STEP_NUM.AUTH;
				}
			//ログインチェック中
			}else if (m_step == STEP_NUM.AUTH) {
				
				//ニュースが表示される場合は表示しきってあるかを確認
				if(isNews){
					
					//表示しきった場合
					if(m_news.isCloseNewDialog()){

					}else{
						
						// While the news dialog is still open, this break skips the status checks,
						// so the login result is read only after the dialog closes.
						break;
					}
				}
				
				// Unlike EASY_AUTH, this step has no timeout; it polls getWebviewStatus() until
				// the value is SUCCESS, -1, -100 or another isError value.
				if(spw.getWebviewStatus() == SPWConsts.Status.SUCCESS){
					
					/** 認証完了 */
					m_step = STEP_NUM.START_UPDATE;
					
				}else if (spw.getWebviewStatus() == -1){
					
					/** 非会員 */
					m_step = STEP_NUM.NON_CHARGES_INIT;	
					
				}else if (spw.getWebviewStatus() == -100){
					
					/** ネットワークエラー */			
					m_step = STEP_NUM.AUTH_ERROR_INIT;		
					
				}else if(SPWConsts.Status.isError(spw.getWebviewStatus())){
					
					/** 一般エラー */			
					m_step = STEP_NUM.AUTH_ERROR_INIT;	
				}
			}
			break;
			
					
		/** --------------- */
		/** 認証エラー時  */
		/** --------------- */
		case STEP_NUM.AUTH_ERROR_INIT:
		
			/** ネットワークエラー */
			if(m_progress.getStatus() == ProgressStatus.HIDE){
				// Each result step first waits for the progress dialog to report HIDE before it
				// returns its code.
				m_step = STEP_NUM.AUTH_ERROR;
			}
			break;
			
		case STEP_NUM.AUTH_ERROR:
			{
				// Each result step builds an Intent with one int extra, "result", set to an
				// AuthResult code, and returns it with RESULT_OK even on errors. It then calls
				// finish() and parks at WAIT, so later ticks do nothing.
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("result", Constant.AuthResult.AUTH_ERROR);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;
			}
			break;
			
		/** ------------------- */
		/**  非会員の場合       */
		/** ------------------- */
		case STEP_NUM.NON_CHARGES_INIT:
		case STEP_NUM.NON_CHARGES:
			
			/** プログレス表示 */
			if (m_step == STEP_NUM.NON_CHARGES_INIT) {
				/** 初期化 */
				if(m_progress.getStatus() == ProgressStatus.HIDE){
					m_step = STEP_NUM.NON_CHARGES;
				}
			}else{

				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// This code is returned when easy auth or login reports -1.
				bundle.putInt("result", Constant.AuthResult.NON_CHARGES);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;
			}
			break;
		
		/** -------------------------------------- */
		/** 更新処理開始                           */
		/** -------------------------------------- */
		case STEP_NUM.START_UPDATE:
			
			if(m_progress.getStatus() == ProgressStatus.HIDE){
				m_progress.progressDialog_UPDATE();
				// The event check comes before the version check, which starts only after
				// checkGameEvent succeeds.
				m_step = STEP_NUM.CHECK_EVENT_INIT;
			}
			break;
			
		/** -------------------------------------- */
		/** バージョンチェック                     */
		/** -------------------------------------- */
		case STEP_NUM.CHECK_UPDATE_INIT:
		case STEP_NUM.CHECK_UPDATE:
			

			// checkServerVersionUp is given the app's version name. CHECK_UPDATE then maps
			// resultVersionUp(): 0 means no update, 1 a normal update, 2 a forced update and 3 an
			// error; any other value keeps polling until TIME_OUT.
			if(m_step == STEP_NUM.CHECK_UPDATE_INIT){
				//バージョンチェック
				spw.checkServerVersionUp(AppUtility.getVersionName());
				m_step = STEP_NUM.CHECK_UPDATE;
			}else{
				
				if(m_timer.timeOut(ConstTime.TIME_OUT)){// タイムアウト
					m_progress.dismiss();	
					/** アップデートエラー */
					m_step = STEP_NUM.UPDATE_ERROR_INIT;
				}else{
					
					int _ret = spw.resultVersionUp();
					if(_ret == 0){
						/** アップデート無し */
						m_progress.dismiss();	
						// COMPLETED still waits for the dismissed dialog to report HIDE before it
						// finishes.
						m_step = STEP_NUM.COMPLETED;
					}else if(_ret == 1){
						/** 通常のアップデート */
						m_progress.dismiss();	
						m_step = STEP_NUM.CONF_UPDATE_INIT;
					}else if(_ret == 2){
						/** 強制アップデート */
						m_progress.dismiss();	
						m_step = STEP_NUM.CONF_FORCE_UPDATE_INIT;
					}else if(_ret == 3){
						
						/** アップデートエラー */
						m_progress.dismiss();	
						m_step = STEP_NUM.UPDATE_ERROR_INIT;
					}
				}
			}
			break;
			
		/** -------------------------- */
		/**     CONF_UPDATE            */
		/** -------------------------- */
		case STEP_NUM.CONF_UPDATE_INIT:
		case STEP_NUM.CONF_UPDATE:
			if (m_step == STEP_NUM.CONF_UPDATE_INIT) {
				/** 初期化 */
				if(m_progress.getStatus() == ProgressStatus.HIDE){
					m_step = STEP_NUM.CONF_UPDATE;
				}
			}else{
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// This activity shows no update prompt itself; for both update cases it only
				// returns the code and finishes.
				bundle.putInt("result", Constant.AuthResult.CONF_UPDATE);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;
			}
			break;
			
		/** -------------------------- */
		/**     CONF_FORCE_UPDATE      */
		/** -------------------------- */
		case STEP_NUM.CONF_FORCE_UPDATE_INIT:
		case STEP_NUM.CONF_FORCE_UPDATE:
			if (m_step == STEP_NUM.CONF_FORCE_UPDATE_INIT) {
				/** 初期化 */
				if(m_progress.getStatus() == ProgressStatus.HIDE){
					m_step = STEP_NUM.CONF_FORCE_UPDATE;
				}
			}else{
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("result", Constant.AuthResult.CONF_FORCE_UPDATE);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;
			}
			break;
			
		case STEP_NUM.UPDATE_ERROR_INIT:
		case STEP_NUM.UPDATE_ERROR:
			if (m_step == STEP_NUM.UPDATE_ERROR_INIT) {
				/** 初期化 */
				if(m_progress.getStatus() == ProgressStatus.HIDE){
					m_step = STEP_NUM.UPDATE_ERROR;
				}
			}else{
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// This code is returned when the event check or the version check times out or
				// fails.
				bundle.putInt("result", Constant.AuthResult.UPDATE_ERROR);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;
			}
			break;
			
		/** 終了 */
		case STEP_NUM.COMPLETED:
			
			/** 完了 */
			if(m_progress.getStatus() == ProgressStatus.HIDE){
				
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// This is the only success result, and it is reached only when the version check
				// returns 0.
				bundle.putInt("result", Constant.AuthResult.COMPLETED);
				data.putExtras(bundle);
				// 処理結果をセット
				// 第1引数の値は、RESULT_OK,RESULT_CANCELED,RESULT_FIRST_USERから選択
				// 第2引数で呼び出し元アクティビティに渡すIntentを指定
				setResult(RESULT_OK, data);
				
				finish();
				
				/** 終了 */
				m_step = STEP_NUM.WAIT;	
			}
			break;
			
		/** ----------------- */
		/** 　イベントチェック */
		/** ----------------- */
		case STEP_NUM.CHECK_EVENT_INIT:
		case STEP_NUM.CHECK_EVENT:
			
			// checkGameEvent is sent once, after the update progress dialog signals dismissal and
			// the WAIT interval has passed.
			if(m_step == STEP_NUM.CHECK_EVENT_INIT){
				/** アニメーション完了を待つ */
		    	if(m_progress.wait_dismiss() && m_timer.wait(ConstTime.WAIT)){
					
					/** 処理開始 */
					spw.checkGameEvent();		
					m_step = STEP_NUM.CHECK_EVENT;
				}
			}
			else{
				
				if(m_timer.timeOut(ConstTime.TIME_OUT)){// タイムアウト
					
					m_progress.dismiss();	
					/** アップデートエラー */
					m_step = STEP_NUM.UPDATE_ERROR_INIT;
				}else{
					
					// On success the flow moves to the version check without dismissing the
					// progress dialog; a timeout or an error dismisses it and leads to
					// UPDATE_ERROR.
					if (spw.getHttpStatus() == SPWConsts.Status.SUCCESS){
						/** 処理完了 */		
						m_step = STEP_NUM.CHECK_UPDATE_INIT;
						
					}else if(SPWConsts.Status.isError(spw.getHttpStatus())){
						
						/** 一般エラー */
						m_progress.dismiss();	
						m_step = STEP_NUM.UPDATE_ERROR_INIT;
					}
				}
			}
			break;
		
		/** --------------- */
		/**    デバッグ発動 */
		/** --------------- */
		case STEP_NUM.DEBUG_START:
			
			/** プログレス表示 */
			if(m_progress.getStatus() == ProgressStatus.HIDE){			
				
				/** ---- */
				/** 発動 */
				/** ---- */				
				
				m_progress.progressDialog_DEBUG_MISSON();				
				// The debug progress dialog is shown only after the previous dialog is hidden.
				m_step = STEP_NUM.DEBUG_INIT;
			}
			break;
			
		/** --------------- */
		/**  デバッグ待ち    */
		/** --------------- */
		case STEP_NUM.DEBUG_INIT:
		case STEP_NUM.DEBUG:
			
			// dbg_erasureMission() is sent once, after the dialog's dismissal and the WAIT
			// interval. DEBUG then polls getHttpStatus() and goes to START_UPDATE on success, or
			// to AUTH_ERROR_INIT on a timeout or an error.
			if(m_step == STEP_NUM.DEBUG_INIT){
				
				/** アニメーション完了を待つ */
		    	if(m_progress.wait_dismiss() && m_timer.wait(ConstTime.WAIT)){
					
					/** ---------------------- */	
					/**  デバッグコールの送信  */
					/** ---------------------- */
			
					spw.dbg_erasureMission();
					m_step = STEP_NUM.DEBUG;
				}
			}
			else{
				
				if(m_timer.timeOut(ConstTime.TIME_OUT)){// タイムアウト
					m_progress.dismiss();	
					/** 認証エラー */
					m_step = STEP_NUM.AUTH_ERROR_INIT;
				}else{
					
					if (spw.getHttpStatus() == SPWConsts.Status.SUCCESS){
						/** 処理完了 */		
						m_progress.dismiss();	
						m_step = STEP_NUM.START_UPDATE;
						
					}else if(SPWConsts.Status.isError(spw.getHttpStatus())){
						
						/** 一般エラー */			
						m_progress.dismiss();	
						m_step = STEP_NUM.AUTH_ERROR_INIT;	
					}
				}
			}
			
			break;
			
		}
		
	}

}
