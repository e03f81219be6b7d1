/*
 * Wraps a ProgressDialogManager bound to one activity and guards each show and dismiss with its
 * showing state. The show methods pick a title and message, from resources or a literal, and call
 * show only when nothing is displayed, so repeated calls never stack dialogs. dismiss likewise
 * runs only while a dialog is up, and the remaining methods pass straight through to the manager.
 */
package jp.co.dravovel.spw.dialog;

import android.app.Activity;

import jp.co.dravovel.fanction.ProgressDialogManager;
import jp.co.dravovel.pachiworldsdk.R;

/**
 * Each instance keeps its own activity and manager, so one screen's instance shows and dismisses
 * only its own dialog.
 */
public class ShowProgressDialog {
	private Activity m_activity = null;
	private ProgressDialogManager progressDialog = null;
	
	public ShowProgressDialog(Activity act){
		m_activity = act;
		progressDialog = new ProgressDialogManager(m_activity);
	}

	/**
	 * 指定したタイトルとメッセージで表示
	 */
	public void progressDialog(String title, String msg){
		
		// 表示中じゃなければ
		if(!isShow()){
			progressDialog.show(title, msg);
		}
	}

	/**
	 * 通信待機中
	 */
	public void progressDialog_WAIT(){
		if(!isShow()){
			// Title and message are read from the activity's resources, so the constructor must
			// have received a non-null activity or this line throws.
			String title = m_activity.getString(R.string.spw_sdk_no_text);
			String msg = m_activity.getString(R.string.kWAIT);
			progressDialog.show(title, msg);
		}
	}
	
	/**
	 * 認証待機中(バージョン)
	 */
	public void progressDialog_UPDATE(){
		if(!isShow()){
			String title = m_activity.getString(R.string.spw_sdk_no_text);
			String msg = m_activity.getString(R.string.kCONF_VERSION);
			progressDialog.show(title, msg);
		}
	}

	/**
	 * ミッション初期化中
	 */
	public void progressDialog_DEBUG_MISSON(){
		if(!isShow()){
			String title = m_activity.getString(R.string.spw_sdk_no_text);
			String msg = "ミッション初期化中...";
			progressDialog.show(title, msg);
		}
	}

	public boolean wait_dismiss(){
		return progressDialog.wait_dismiss();
	}

	public void dismiss(){
		// 表示中なら
		if(isShow()){
			progressDialog.dismiss();
		}
	}

	public boolean isShow(){
		return progressDialog.isShowing();
	}

	public int getStatus(){
		return progressDialog.getProgressStatus();
	}
}
