/*
 * Shows a spinner ProgressDialog inside a dialog fragment and tells a listener when it appears and
 * when the fragment is destroyed. newInstance stores the activity, the listener and a cleared
 * dialog in static fields shared by all instances, and puts the title and message into the
 * fragment's arguments. onCreateDialog builds the dialog once and reuses it until onDestroy clears
 * it. It sends SHOW on creation and onDestroy sends HIDE, each as a "status" map.
 * ProgressDialogManager turns these into its own status.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.HashMap;

/**
 * ProgressDialog をライフサイクルに沿って管理する Fragment です。
 *
 * @see ProgressDialogManager
 * @see ProgressDialog
 *
 */
public class ProgressDialogFragment extends DialogFragment {
	private static final String TAG = ProgressDialogFragment.class
			.getSimpleName();
	private static ProgressDialog progressDialog = null;

	private static Activity m_activity = null;
	private static ProgressDialogEventListener m_listener = null;

	/**
	 * インスタンスを生成します。
	 *
	 * @param activity
	 *			ダイアログを表示する Activity
	 * @param params
	 *			ダイアログタイトル(title)とタイトル下テキスト(mes)
	 * @param listener
	 *			イベントコールバックを受け取る Activity のリスナー
	 */
	public static ProgressDialogFragment newInstance(
			Activity activity,
			HashMap<String, String> params,
			ProgressDialogEventListener listener) {
		ProgressDialogFragment instance = new ProgressDialogFragment();
		m_activity = activity;
		m_listener = listener;
		// Clearing the shared dialog makes the next onCreateDialog build a fresh one with this
		// instance's title and message.
		progressDialog = null;
		// ダイアログ表示用の引数を設定する
		Bundle arguments = new Bundle();
		arguments.putString("title", params.get("title"));
		arguments.putString("mes", params.get("mes"));
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * ダイアログを生成して返します。
	 * すでにインスタンス化されている場合は既存ダイアログを渡します。
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Trace.d("onDestroy : progressDialog");
		// A cached dialog is returned without sending SHOW a second time.
		if (progressDialog != null) {
			// すでにダイアログが生成されている場合はそのまま返す
			Trace.d("ProgressDialog onCreateDialog not null");
			return progressDialog;
		}
		progressDialog = new ProgressDialog(m_activity);
		progressDialog.setTitle(getArguments().getString("title"));
		progressDialog.setMessage(getArguments().getString("mes"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", String.valueOf(ProgressDialogManager.ProgressStatus.SHOW));
        m_listener.onResult(params);
		return progressDialog;
	}

	/**
	 * Returns the shared static dialog, so it is null before onCreateDialog and after onDestroy,
	 * which ProgressDialogManager relies on in dismiss and wait_dismiss.
	 */
	@Override
	public Dialog getDialog(){
	    return progressDialog;
	}

	/**
	 * ダイアログを解放し、非表示になったことを通知します。
	 */
	@Override
	public void onDestroy() {
		Trace.d("onDestroy : progressDialog");
		super.onDestroy();
		// Cleared before HIDE is sent, so the next fragment builds a new dialog.
		progressDialog = null;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("status", String.valueOf(ProgressDialogManager.ProgressStatus.HIDE));
        m_listener.onResult(params);
	}
}
