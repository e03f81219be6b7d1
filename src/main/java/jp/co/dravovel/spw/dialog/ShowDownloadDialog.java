/*
 * Tells the user a download finished and returns to the caller once OK is pressed. onCreate shows
 * a non-cancelable AlertDialog whose only button puts DialogButton.OK into the "result" extra,
 * sets RESULT_OK and finishes. onKeyDown swallows the back key, so the button stays the only way
 * out.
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

public class ShowDownloadDialog extends Activity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		String title = "確認";
		String mes = "ダウンロードが完了しました。";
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
				// RESULT_OK and the "result" extra are set before finish() so the caller's
				// onActivityResult receives both; without this call the caller would see the
				// default RESULT_CANCELED and no data.
				setResult(RESULT_OK, data);
				finish();
		    }
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
	}
	
	// 戻るキーを無効化
	public boolean onKeyDown(int keyCode, KeyEvent event ){
        if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
