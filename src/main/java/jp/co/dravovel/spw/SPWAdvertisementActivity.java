/*
 * Full-screen host for the advertisement view: it inflates the advertisement layout, keeps the
 * screen on, and gives the view a back-reference to itself plus the member flag from the launching
 * Intent. The view's loop follows the activity lifecycle: it is restarted in onResume, paused and
 * ended in onPause, and destroyed in onDestroy, after which the field is cleared.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.extension.advertisement.SPWAdvertisementView;

public class SPWAdvertisementActivity extends Activity {

	private static final String kTAG = "SPWAdvertisementActivity";
	
	private SPWAdvertisementView mainView = null;

	public RelativeLayout baseLayout;

	/** アクティビティー管理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スクリーンロック無効
		Window mainWindow = getWindow();
		// The flag applies to this window only while it is visible, so the display stays awake
		// during the advertisement.
		mainWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// レイアウト生成
		LayoutInflater inflater = getLayoutInflater();
		// The layout is inflated with a null parent and then cast, so its root must be a
		// RelativeLayout or the cast throws ClassCastException.
		View imageLayout = inflater.inflate(R.layout.advertisement, null);
		baseLayout = (RelativeLayout) imageLayout;

		// 下地設定
		setContentView(baseLayout);
		
		// The view can only be found after setContentView, and the view with this id must be an
		// SPWAdvertisementView.
		mainView = (SPWAdvertisementView)findViewById(R.id.advertisement);
		mainView.m_activity = this;
		
		//Intentから会員、非会員の判断を渡す
		Intent intent = getIntent();
		// m_isMember is static, so every view instance shares it until the next launch overwrites
		// it; a missing extra counts as non-member.
		SPWAdvertisementView.m_isMember = intent.getBooleanExtra("isMember", false);

	}
	@Override
	protected void onStart() {
		Trace.d("onStart()");
		// ここは親クラスであるActivityクラス の onStart() を呼び出す
		super.onStart();
		Trace.d("onStart：アクティビティ開始");
	}
	@Override
	protected void onRestart() {
		Trace.d("onRestart()");
		// ここは親クラスであるActivityクラスのonRestart()を呼び出す
		super.onRestart();
		Trace.d("onRestart：アクティビティ再開");
	}
	@Override
	protected void onResume() {
		Trace.d("onResume()");
		// ここは親クラスであるActivityクラス の onResume() 経由
		super.onResume();
		// This pairs with endLoop in onPause and relies on onCreate having found the view.
		mainView.restartLoop();
		Trace.d("onResume：アクティビティ復帰");
	}
	@Override
	public void onPause() {
		Trace.d("onPause()");
		// ここは親クラスであるActivityクラス の onPause() 経由して
		super.onPause();
		Trace.d("onPause：アクティビティ休止");
		
		// Pause is called first and then endLoop stops the view's loop; the null check skips a
		// view that has already been released.
		if (mainView != null) {
			mainView.Pause();
			mainView.endLoop();
		}

	}
	@Override
	public void onDestroy() {
		Trace.d("onDestroy()");
		
		// 親クラスの onDestroy()を呼び出す
		super.onDestroy();
		
		if (mainView != null) {
			// Clearing the field after Dstroy makes the null check in onPause skip the released
			// view.
			mainView.Dstroy();
			mainView = null;
		}
	}
	
	@Override
	public void onStop() {
		// 親クラスの onStop()を呼び出す
		super.onStop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The result of super is discarded: back returns false and every other key returns true.
		super.onKeyUp(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return false, so every key reports unhandled whatever super returned.
		super.onKeyDown(keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		else {
			return false;
		}
	}
}
