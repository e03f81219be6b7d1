/*
 * Drives startup up to the Unity player activity. The order is: the permission check on API 23+,
 * then init and storage, optional trial or debug dialogs, authentication and update prompts,
 * advertisement, WiFi confirmation and download, and finally launch. Each step method starts
 * exactly one child, so only one step is pending at a time, and the sequence ends only in
 * startMain or finish. Shared state sits in static fields and in the GlobalWork singleton. Its
 * trial flag changes whether a trial start is counted and what member flag the advertisement step
 * receives.
 */
package jp.co.dravovel.spw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.Constant.AdvertisementResult;
import jp.co.dravovel.spw.Constant.AuthResult;
import jp.co.dravovel.spw.Constant.CheckResult;
import jp.co.dravovel.spw.Constant.DLResult;
import jp.co.dravovel.spw.Constant.DialogButton;
import jp.co.dravovel.spw.Constant.IntentNumber;
import jp.co.dravovel.spw.Constant.PermissionsResult;
import jp.co.dravovel.spw.dialog.ShowAuthErrorDialog;
import jp.co.dravovel.spw.dialog.ShowDownloadDialog;
import jp.co.dravovel.spw.dialog.ShowExitDialog;
import jp.co.dravovel.spw.dialog.ShowForceUpdateDialog;
import jp.co.dravovel.spw.dialog.ShowNetworErrorDialog;
import jp.co.dravovel.spw.dialog.ShowPermissionErrorDialog;
import jp.co.dravovel.spw.dialog.ShowStorageErrorDialog;
import jp.co.dravovel.spw.dialog.ShowTrialDebugDialog;
import jp.co.dravovel.spw.dialog.ShowTrialMemberCheckDialog;
import jp.co.dravovel.spw.dialog.ShowTrialStartDialog;
import jp.co.dravovel.spw.dialog.ShowUpdateDialog;
import jp.co.dravovel.spw.dialog.ShowWiFiDialog;
import jp.co.dravovel.spw.plugin.GlobalWork;
import jp.co.dravovel.spw.plugin.ProcManager;
import jp.rennetix.util.AppStorage;
import jp.rennetix.util.AppUtility;

/**
 * Launch sequencer. Each step runs as a child activity with its own request code
 * (Constant.IntentNumber). onActivityResult picks the next step from that code and the child's
 * "result" extra.
 */
public class StartActivity extends Activity
{

	/**
	 * Static, so values persist across instances of this activity. Every step after init reads
	 * spw, so no step method may run before init has executed.
	 */
	private static Activity m_activity = null;
	private static AppUtility 	m_utility = null;
	private static ProcManager 	proc = null;
	private static SPWManager 	spw = null;
	private static AppStorage 	m_storage = null;
	private static SPWFileManager m_fileMgr = null;
	/**
	 * Read from a WebView created in onCreate and handed to SPWManager in init.
	 */
	private static String 		userAgent = null;
	private static WebView 		m_webview = null;
	/**
	 * Set by startUp when there is no session key and the trial limit has been reached. startAuth
	 * forwards it once and clears it.
	 */
	private static boolean 		isNews = false;
	/**
	 * Request code of the last network step (AUTH, DOWNLOAD or ADVERTISEMENT). reConnection
	 * uses it when the network error dialog asks to retry.
	 */
	private static int 			errRequest;

	/**
	 * Process-wide singleton. Its trial flag is reset to false in init and decides whether
	 * startMain counts a trial start and whether the advertisement step is told the user is a
	 * member.
	 */
	GlobalWork gWk = GlobalWork.getInstance();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Trace.d("StartActivity onCreate = " + getIntent().getFlags());

		// 多重起動チェック
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				Trace.d("StartActivity 多重起動の防止");
				finish();

		} else {

			// 起動
			this.setContentView(R.layout.start);

			m_activity = this;

			// UAの取得
			m_webview = new WebView(m_activity);
			userAgent = m_webview.getSettings().getUserAgentString();


			// ------------------------------------------------------------------
			// Android6.0とそれ以外とでパーミッションの許可方法が違う
			// ------------------------------------------------------------------
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			{
				int _READ_PHONE_STATE         = ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.READ_PHONE_STATE);
				int _WRITE_EXTERNAL_STORAGE   = ActivityCompat.checkSelfPermission(m_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// On API 23 and above, a missing permission routes through SPWPermissionChecker,
				// and init runs only after it returns PermissionsResult.SUCCESS. Below 23, init runs
				// immediately.
				if (_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED ||
					_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED)
				{
					startPermissionChecker();
				}
				else
				{
			        init();
				}

			}
			else
			{
				// Below API 23 permissions are granted at install time, so no runtime request is
				// needed.
				init();
			}
		}
	}


	// --------------------------------------------------------
	// 初期化
	// --------------------------------------------------------
	public void init()
	{
		// 初期化
        spw = new SPWManager(m_activity);
        // spw must exist before startUp, which reads the session key and trial count from it.
        spw.setUserAgentString(userAgent);					// UAをセット

        m_storage = new AppStorage();						// ストレージを生成してSDカードが有るか確認
        m_utility = new AppUtility();

        AppUtility.setMainActivity(m_activity);				// 使用するAPIの初期化
		AppUtility.setClassNameString(this.getLocalClassName());
		AppUtility.setIconResource(getResources().getIdentifier("app_icon", "drawable", getPackageName()));
		AppUtility.createShortCut();						// ショートカットを配置


		// ---------------------- Processセット
		proc = new ProcManager();
		proc.setProcess(true);


		// ---------------------- SDカードない -> ストレージエラー
		if (AppStorage.isMountSD()) {
			// The trial flag is reset on every init. Only a non-zero answer to the trial member
			// check (request code 12) sets it to true.
			gWk.setIsTrial(false);			// デフォルトは会員扱い

			// Debugモードの場合、一時認証ダイアログを表示
			if (SPWDebug.IsDebug()) {
				startTrialDebug();
			}
			else {
				startUp();
			}

		} else {
			storageError();
		}
	}



	// 起動開始
	public void startUp() {
		isNews = false;
		// Example: an empty session key with trial count 2 opens the trial member check. Count 3
		// sets isNews and goes straight to authentication. A stored key always authenticates.
		if (spw.getSessionKey().equals("")) {
			// <--- 端末にデータない場合-->
			if ( spw.getTrialStartCount() < 3) {
				startTrialMemberCheck();
			} else {
				isNews = true;
				startAuth();
			}
		} else {
			startAuth();
		}
	}


	// 認証
	public void startAuth() {
		errRequest = IntentNumber.AUTH;
		Intent intent = new Intent(this, SPWAuthActivity.class);
		// isNews is cleared as it is sent, so retrying authentication after a network error passes
		// false.
		if (isNews) {
			isNews = false;
			intent.putExtra("isNews",true );
		} else {
			intent.putExtra("isNews", false);
		}
		startActivityForResult(intent, IntentNumber.AUTH);
	}


	// アップデート
	public void startUpdate() {
		Intent intent = new Intent(this, ShowUpdateDialog.class);
		startActivityForResult(intent, IntentNumber.UPDATE);
	}

	// 強制アップデート
	public void startForceUpdate() {
		Intent intent = new Intent(this, ShowForceUpdateDialog.class);
		startActivityForResult(intent, IntentNumber.FORCE_UPDATE);
	}


	// ファイルチェック
	public void startFileCheck() {

		// When SPWDebug.isExpansinFile() is false the check is skipped and the game starts
		// directly.
		if( SPWDebug.isExpansinFile()  )
		{
			Intent intent = new Intent(this, SPWFileCheckActivity.class);
			startActivityForResult(intent, IntentNumber.FILE_CHECK);
		}
		else
		{
			startMain();
		}

	}


	// WiFi確認
	public void startDownload() {
		Intent intent = new Intent(this, ShowWiFiDialog.class);
		startActivityForResult(intent, IntentNumber.CONF_WIFI);
	}

	// ダウンロード開始
	public void startDownloadConect() {
		errRequest = IntentNumber.DOWNLOAD;
		Intent intent = new Intent(this, SPWDownloadActivity.class);
		startActivityForResult(intent, IntentNumber.DOWNLOAD);
	}

	// ダウンロード終了確認
	public void startConfDownloadEnd() {
		Intent intent = new Intent(this, ShowDownloadDialog.class);
		startActivityForResult(intent, IntentNumber.CONF_DOWNLOAD_END);
	}

	// 開始
	public void startMain() {

		// Only trial runs are counted. For example, a saved count of 2 becomes 3, after which
		// startUp and startTrialMemberCheck skip the trial offer and go to authentication.
		if ( gWk.getIsTrial()) {
			int cnt = spw.getTrialStartCount();
			cnt++;
			Trace.d("-------> Save_Trial_Start_Count:" + cnt);
			spw.saveTrialStartCount(cnt);
		}

		Intent intent = new Intent();
		String packagePass = getApplicationContext().getPackageName();
		// The target is resolved by name at runtime as the package name plus .UnityPlayerActivity,
		// not through a class reference.
		packagePass = packagePass + ".UnityPlayerActivity";
		intent.setClassName(getApplicationContext(), packagePass);
		startActivity(intent);
		// Finishing removes this sequencer from the back stack once the game activity has been
		// started.
		finish();
	}


	// ネットワークエラー
	public void netWorkError() {
		Intent intent = new Intent(this, ShowNetworErrorDialog.class);
		startActivityForResult(intent, IntentNumber.NETWORK_ERROR);
	}

	// 再接続
	public void reConnection(int request) {

		// Any code other than these three starts no step, which leaves the activity with no child
		// running.
		switch (request) {

			case IntentNumber.AUTH:		// Auth
				startAuth();
				break;
				
			case IntentNumber.DOWNLOAD:		// Download
				startDownload();
				break;

			case IntentNumber.ADVERTISEMENT:	// Advertisement
				startAdvertisement();
				break;

			default:
				break;
		}
	}


	// 認証エラー
	public void AuthError() {
		Intent intent = new Intent(this, ShowAuthErrorDialog.class);
		startActivityForResult(intent, IntentNumber.AUTH_ERROR);
	}


	// ストレージエラー
	public void storageError() {
		Intent intent = new Intent(this, ShowStorageErrorDialog.class);
		startActivityForResult(intent, IntentNumber.STORAGE_ERROR);
	}
	

	// 終了
	public void exit() {
		Intent intent = new Intent(this, ShowExitDialog.class);
		startActivityForResult(intent, IntentNumber.EXIT);
	}

	// --------------------------------------------------------
	// リザルト
	// --------------------------------------------------------
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Trace.d("onActivityResult requestCode" + requestCode);
		Trace.d("onActivityResult resultCode" + resultCode);


	// Every case follows the same pattern. On RESULT_OK it reads the child's "result" extra and
	// moves on; on any other result code it relaunches the same step. A child returning RESULT_OK
	// must supply an Intent with extras, because data.getExtras() is dereferenced directly.
	switch (requestCode) {
		case IntentNumber.AUTH:		// 認証
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				switch (result) {
					case AuthResult.COMPLETED:
						startAdvertisement();
						break;
					// AUTH_ERROR and UPDATE_ERROR both show the network error dialog while
					// errRequest is still AUTH, so its retry authenticates again. Result values
					// not listed here start no step.
					case AuthResult.AUTH_ERROR:
						netWorkError();
						break;
					case AuthResult.NON_CHARGES:
						AuthError();
						break;
					case AuthResult.CONF_UPDATE:
						startUpdate();
						break;
					case AuthResult.CONF_FORCE_UPDATE:
						startForceUpdate();
						break;
					case AuthResult.UPDATE_ERROR:
						netWorkError();
						break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				startAuth();
			}
			break;


		case IntentNumber.UPDATE:		// アップデート
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// Accepting opens the version-up page and ends the sequence. Declining continues
				// to the advertisement, just as a completed authentication does.
				if (result == DialogButton.OK) {
					spw.gotoVersionUpPage();
					finish();
				} else {
					startAdvertisement();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startUpdate();
			}
			break;


		case IntentNumber.FORCE_UPDATE:		// 強制アップデート
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// Both answers finish the activity, so a forced update never lets the sequence
				// continue.
				if (result == DialogButton.OK) {
					spw.gotoVersionUpPage();
					finish();
				} else {
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startForceUpdate();
			}
			break;


		case IntentNumber.FILE_CHECK:		// ファイルチェック
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				switch (result) {
					case CheckResult.FILE_OK:
						startMain();
						break;

					// FILE_NONE goes through the WiFi confirmation before any download starts.
					case CheckResult.FILE_NONE:
						startDownload();
						break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				startFileCheck();
			}
			break;


		case IntentNumber.CONF_WIFI:		// WiFi
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// Declining the WiFi download leads to the exit confirmation instead.
				if (result == DialogButton.OK) {
					startDownloadConect();
				} else {
					exit();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startDownload();
			}
			break;


		case IntentNumber.DOWNLOAD:		// ダウンロード
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				switch (result) {
					case DLResult.COMPLETED:
						startConfDownloadEnd();
						break;
					case DLResult.NETWORK_ERROR:
					case DLResult.SIZE_ERROR:
					case DLResult.FAILED:
						// These three share the network error dialog. Its retry goes to the WiFi
						// dialog because errRequest is DOWNLOAD.
						netWorkError();
						break;
					// A full SD card ends at the storage error dialog rather than offering a
					// retry.
					case DLResult.SDCARD_FULL:
						storageError();
						break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				startDownloadConect();
			}
			break;


		case IntentNumber.CONF_DOWNLOAD_END:		// ダウンロード終了の確認
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// Only OK starts the game. Any other result starts no step.
				if ( result == DialogButton.OK) {
					startMain();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startConfDownloadEnd();
			}
			break;


		case IntentNumber.NETWORK_ERROR:		// ネットワークエラー
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// Retry resumes the last network step recorded in errRequest. Any other answer
				// finishes the activity.
				if ( result == DialogButton.OK ) {
					Trace.d("------------------------> 再接続先 errRequest = " + errRequest);
					reConnection(errRequest);

				} else {
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				netWorkError();
			}
			break;


		case IntentNumber.AUTH_ERROR:		// 認証エラー
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				// In the auth error, storage error, exit and permission exit dialogs, only OK
				// finishes. Any other result starts no step and leaves the activity with no child
				// running.
				if ( result == DialogButton.OK )
				{
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				AuthError();
			}
			break;


		case IntentNumber.STORAGE_ERROR:	// ストレージエラー
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				if ( result == DialogButton.OK )
				{
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				storageError();
			}
			break;


		case IntentNumber.EXIT:	// 終了の確認
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				if( result == DialogButton.OK)
				{
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				exit();
			}
			break;


		// 12 is the request code used by startTrialMemberCheck. Result 0 continues to
		// authentication as a member, and any other value switches to trial mode.
		case 12:	// 体験会員チェック
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				if (result == 0){
					startAuth();
				}else {
					gWk.setIsTrial(true);
					startTrial();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startTrialMemberCheck();
			}

			break;

		// 13 comes from startTrial. Only result 0 proceeds, to the advertisement with isMember
		// false because the trial flag is set.
		case 13:	// 体験開始
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				switch (result){
					case 0:
						startAdvertisement();
						break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				// The trial flag is set again before relaunching, which restores the state the
				// dialog was first opened in.
				gWk.setIsTrial(true);
				startTrial();
			}
			break;


		// 14 comes from startTrialDebug. Result 0 clears the saved trial count and session key and
		// then reloads the key. startUp runs whatever the result.
		case 14:	// 体験会員チェック(debug)
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				if (result == 0){
					//	---------------------------------------------
					//	体験カウント初期化
					//	---------------------------------------------
					spw.removeTrialStartCount();
					//	---------------------------------------------
					//	SessionKey 初期化
					//	---------------------------------------------
					spw.removeSessionKey();
					//	---------------------------------------------
					//	SessionKey 再取得
					// 再チェックへ
					//	---------------------------------------------
					spw.loadSessionKey();


				}
				startUp();
			} else {
				Trace.d("-------> NG singleTask");
				startTrialDebug();
			}
			break;

		case IntentNumber.ADVERTISEMENT:	// 広告
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				int result = bundle.getInt("result");
				switch (result) {

					case AdvertisementResult.COMPLETED:		// OK

						// isOBB is compared with CheckResult.FILE_OK. Equal starts the game; any
						// other value goes to the WiFi dialog and then the download.
						int isOBB = bundle.getInt("isOBB");
						if (isOBB == CheckResult.FILE_OK) {
							startMain();
						}
						else {
							startDownload();
						}
						break;

					case AdvertisementResult.NETWORK_ERROR:		// Network Error
						netWorkError();
						break;

					case AdvertisementResult.SDCARD_FULL:		// Storage Error
						storageError();
						break;

					default:
						break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				startAdvertisement();
			}
			break;


		case IntentNumber.PERMISSION: // PermissionChecker
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				switch (result) {

				case PermissionsResult.SUCCESS:		// OK
					// Success resumes at init, the same point onCreate reaches when nothing was
					// missing.
					init();
					break;

				case PermissionsResult.FAILURE:
					startPermissionExit();
					break;
				default:
					break;
				}
			} else {
				Trace.d("-------> NG singleTask");
				startPermissionChecker();
			}
			break;


		case IntentNumber.PERMISSION_EXIT: // PermissionExit
			if (resultCode == RESULT_OK) {
				int result = data.getExtras().getInt("result");
				if ( result == DialogButton.OK) {
					finish();
				}
			} else {
				Trace.d("-------> NG singleTask");
				startPermissionExit();
			}
			break;


		} // switch
    }


	// 体験時会員チェック
	public void startTrialMemberCheck() {
		int cnt = spw.getTrialStartCount();
		// The limit of 3 is checked here as well, because a non-OK result relaunches this method.
		// At the limit it authenticates instead.
		if (cnt < 3){
			Intent intent = new Intent(this, ShowTrialMemberCheckDialog.class);
			// The dialog receives the current count, for example 1 after one counted trial start.
			intent.putExtra("cnt", cnt);
			startActivityForResult(intent, 12);
		} else {
			startAuth();
		}
	}

	
	// 体験会開始
	public void startTrial() {
		Intent intent = new Intent(this, ShowTrialStartDialog.class);
		startActivityForResult(intent, 13);
	}


	// 体験時会員チェック(debug)
	public void startTrialDebug() {
		// Unlike the member check, the debug dialog opens whatever the count is.
		int cnt = spw.getTrialStartCount();
		Intent intent = new Intent(this, ShowTrialDebugDialog.class);
		intent.putExtra("cnt", cnt);
		startActivityForResult(intent, 14);
	}


	// 広告
	public void startAdvertisement() {
		errRequest = IntentNumber.ADVERTISEMENT;
		Intent intent = new Intent(this, SPWAdvertisementActivity.class);
		// Trial users are sent as non-members. The flag is false unless the member check chose
		// trial mode.
		boolean member = gWk.getIsTrial() ? false:true;
		intent.putExtra("isMember", member);
		startActivityForResult(intent, IntentNumber.ADVERTISEMENT);
	}


	// PermissionChecker
	public void startPermissionChecker() {
		Intent intent = new Intent(this, SPWPermissionChecker.class);
		// PERMISSION routes the checker's answer to init on success or to the permission exit
		// dialog on failure.
		startActivityForResult(intent, IntentNumber.PERMISSION);
	}
	

	// PermissionExit
	public void startPermissionExit() {
		Intent intent = new Intent(this, ShowPermissionErrorDialog.class);
		startActivityForResult(intent, IntentNumber.PERMISSION_EXIT);
	}

}
