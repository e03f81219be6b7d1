/*
 * Asks the user to choose between ending the app and downloading an update, and reports the choice
 * through the "result" extra. onCreate stores itself in a static field and reads the message and
 * both button labels from string resources through it. It then shows a non-cancelable AlertDialog.
 * Both listeners set RESULT_OK and finish, so the caller tells the choices apart only by the extra
 * value.
 */
package jp.co.dravovel.spw.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.Constant.DialogButton;

public class ShowForceUpdateDialog extends Activity{

	/**
	 * Static, so every instance shares it and each onCreate overwrites it; it is read only inside
	 * onCreate, right after being set.
	 */
	private static Activity m_activity = null;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		m_activity = this;

		String title = "確認";

		String mes = m_activity.getString(R.string.spw_sdk_msg_force_update);

		String positive = m_activity.getString(R.string.spw_sdk_button_app_end);
		String negative = m_activity.getString(R.string.spw_sdk_button_download);

		TextView tV = new TextView(this);
		tV.setText(mes);
		tV.setGravity(Gravity.CENTER);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(tV);

		// The positive slot carries the app-end label and returns DialogButton.NG.
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("result", DialogButton.NG);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});

		// The negative slot carries the download label yet returns DialogButton.OK, so OK from
		// this dialog means the user chose to download.
		alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("result", DialogButton.OK);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event ) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
