/*
 * Shows an alert dialog with one, two or three buttons, picked by a "dialogType" parameter, and
 * reports which button was pressed. The constructor copies the title, message, labels and type
 * from a parameter map. onSaveInstanceState stores them and onCreate reads them back when the
 * framework re-creates the fragment, so onCreateDialog can rebuild the dialog from fields alone.
 * Each button click sends a map whose "click" value is that button's
 * AlertDialogManager.DialogStatus code to the shared static listener. AlertDialogManager's
 * listener stores that code and dismisses the dialog.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;

public class AlertDialogFragment extends DialogFragment{
	private static final String TAG = AlertDialogFragment.class.getSimpleName();
	/**
	 * This is static, so every instance shares it and the most recently constructed fragment
	 * decides the listener for all open dialogs. The dialog is built on the fragment's own activity.
	 */
	private static AlertDialogEventListener m_listener = null;

	private String m_title,m_mes;
	private String m_positive = null;
	private String m_neutral = null;
	private String m_negative = null;
	private int m_choice = Choice.ONE;

	// 表示したいダイアログタイプを保持
	private static class Choice{
		static final int ONE = 0;
		static final int TWO = 1;
		static final int THREE = 2;
    }

	/**
	 * The framework re-creates a shown dialog with this after a restart (a rotation, for example);
	 * onCreate then takes the texts and buttons back from the saved state.
	 */
	public AlertDialogFragment() {
	}

	/**
	 * params needs "dialogType" as "0", "1" or "2". Any other number keeps the one-button type,
	 * and a missing or non-numeric value makes parseInt throw. btnStrR labels the positive button,
	 * btnStrL the negative one and btnStrC the neutral one.
	 */
	public AlertDialogFragment(
	            Activity activity,
				HashMap<String, String> params,
				AlertDialogEventListener listener) {
		m_listener = listener;

		// ダイアログタイプ設定
		int choice = Integer.parseInt(params.get("dialogType"));

		if(choice == 0){
			m_choice = Choice.ONE;
		}
		if(choice == 1){
			m_choice = Choice.TWO;
		}
		if(choice == 2){
			m_choice = Choice.THREE;
		}

		// ダイアログ設定
		m_title = params.get("title");
		m_mes = params.get("mes");

		// Labels that are never read from params stay empty strings rather than null, so a
		// one-button dialog saves "" for its negative and neutral texts.
		m_positive = "";
		m_neutral = "";
		m_negative = "";

		m_positive = params.get("btnStrR");
		if (m_choice != Choice.ONE) {
		    m_negative = params.get("btnStrL");
	        if (m_choice != Choice.TWO) {
	            m_neutral = params.get("btnStrC");
	        }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is present only on re-creation, and the array order must match
		// onSaveInstanceState: title, message, positive, neutral, negative.
		if (savedInstanceState != null) {
			String[] texts = savedInstanceState.getStringArray("texts");
			m_title = texts[0];
			m_mes = texts[1];
			m_positive = texts[2];
			m_neutral = texts[3];
			m_negative = texts[4];
			m_choice = savedInstanceState.getInt("choice");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("texts", new String[] {m_title, m_mes, m_positive, m_neutral, m_negative});
		outState.putInt("choice", m_choice);
	}

	/**
	 * ダイアログを作成して返します。
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(m_title);
		builder.setMessage(m_mes);
		builder.setPositiveButton(m_positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        HashMap<String, String> params = new HashMap<String, String>();
						// The code goes out as text; for example, the negative button sends "2",
						// which AlertDialogManager parses back into its stored status.
						params.put("click", String.valueOf(AlertDialogManager.DialogStatus.POSITIVE));
						m_listener.onClickResult(dialog, params);
					}
				});
		// TWO and THREE add the negative button, and only THREE also adds the neutral one,
		// matching the labels the constructor read for each type.
		if (m_choice != Choice.ONE) {
            builder.setNegativeButton(m_negative,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("click", String.valueOf(AlertDialogManager.DialogStatus.NEGATIVE));
                            m_listener.onClickResult(dialog, params);
                        }
                    });
		}
		if (m_choice == Choice.THREE) {
            builder.setNeutralButton(m_neutral,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("click", String.valueOf(AlertDialogManager.DialogStatus.NEUTRAL));
                            m_listener.onClickResult(dialog, params);
                        }
                    });
		        }
		return builder.create();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
}
