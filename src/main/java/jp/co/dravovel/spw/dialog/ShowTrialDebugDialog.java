/*
 * Debug prompt that shows how many trial launches remain and asks whether to reset the launch
 * count. The used count arrives as the "cnt" intent extra and is turned into a remaining count
 * before the message is built. The two buttons return the raw ints 1 or 0 under "result" rather
 * than DialogButton constants, always with RESULT_OK.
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

public class ShowTrialDebugDialog extends Activity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// 体験版の残り起動回数
		int cnt = (3 - getIntent().getIntExtra("cnt", 0));
		setContentView(R.layout.start);

		// ダイアログタイトル
		String title = "体験版Debug";

		// メッセージ
		String mes = "起動回数を初期化しますか？\n"+
                     "※体験版起動：あと"+cnt+"回";
		// ボタン
		String positive = "いいえ";
		String negative = "はい";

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
				// The positive slot is labelled "no" and returns 1, meaning do not reset; the
				// "yes" slot below returns 0.
				bundle.putInt("result", 1);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});

		alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which){
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("result", 0);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});
		
		// ダイアログ作成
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
