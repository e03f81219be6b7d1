/*
 * Shows a modal authentication error dialog with a single OK button and reports the press back to
 * the launching activity. onCreate builds and shows the AlertDialog. The button listener stores
 * DialogButton.OK under the "result" extra, sets RESULT_OK and finishes. onKeyDown keeps the back
 * key from leaving the screen any other way.
 */
package jp.co.dravovel.spw.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.Constant.DialogButton;

public class ShowAuthErrorDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		String title = "認証エラー";

		String mes = "アプリをご利用できません。\n"+
                     "SANYOパチワールドforSPにて\n"+
                     "課金状態をご確認のうえ\n"+
                     "再度お試しください。\n\n"+
					 "アプリを終了します。";

		String positive = "OK";

		TextView tV = new TextView(this);
		tV.setText(mes);
		tV.setGravity(Gravity.CENTER);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so neither back nor an outside tap can dismiss the dialog; the OK button
		// is the only exit, and it always sets a result before finish.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(tV);
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
				Log.v("tag","*** button_ok click ***");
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

	public boolean onKeyDown(int keyCode, KeyEvent event ){
        if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
