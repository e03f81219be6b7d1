/*
 * Reports a failed connection and asks whether to retry; by the message text, declining ends the
 * app. The button listeners encode the answer in the "result" extra and always finish with
 * RESULT_OK. The dialog cannot be canceled and onKeyDown ignores back, so one of the two buttons
 * must be pressed.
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

// ネットワークエラーダイアログ

public class ShowNetworErrorDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// ダイアログタイトル
		String title = "注意";

		// メッセージ
		String mes = "インターネットに接続できませんでした。\n"+
                     "電波状況を確認の上、再度お試しください。\n"+
		             "再度通信を行いますか？\n\n"+
		             "（いいえを選択した場合、アプリを終了します）";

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

		// ボタンOK（いいえ）
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The positive slot holds the "no" label, so DialogButton.NG here means do not
				// retry, which the message text ties to ending the app.
				bundle.putInt("result", DialogButton.NG);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});

		// ボタンNO（はい）
		alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which){
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The "yes" choice returns DialogButton.OK, so OK from this dialog stands for
				// retrying the connection.
				bundle.putInt("result", DialogButton.OK);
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
