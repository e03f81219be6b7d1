/*
 * Announces that the app will close and hands control back to the caller after OK. It builds a
 * non-cancelable AlertDialog with a centered message view and one button. That button returns
 * DialogButton.OK under "result" with RESULT_OK, and the back key is ignored.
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

public class ShowExitDialog extends Activity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		String title = "終了";

		String mes = "アプリを終了します。";

		String positive = "OK";

		TextView tV = new TextView(this);
		tV.setText(mes);
		tV.setGravity(Gravity.CENTER);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(tV);
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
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
	
	/**
	 * Returns false for back without calling super, so Activity's own back handling never starts
	 * and the screen cannot close without a result; every other key keeps the default behavior.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event ){
        if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
