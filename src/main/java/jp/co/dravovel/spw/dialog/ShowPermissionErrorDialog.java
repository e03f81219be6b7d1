/*
 * Tells the user that permissions needed at startup are missing and that the app will end. Once
 * the single button is pressed, it returns DialogButton.OK under "result" with RESULT_OK. The
 * message is a centered TextView placed in a non-cancelable AlertDialog, and onKeyDown keeps back
 * from closing the screen, so the button is the only path to finish.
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

// パーミッション取得エラーダイアログ

public class ShowPermissionErrorDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// ダイアログタイトル
		String title = "パーミッション取得エラー";

		// メッセージ
		String mes = "アプリ起動に必要な設定が\n"+
                     "不足しています。\n\n"+
                     "アプリ設定＞権限をご確認の上\n"+
                     "再度お試しください。\n\n"+
					 "アプリを終了します。";

		// ボタン
		String positive = "OK";

		TextView tV = new TextView(this);
		tV.setText(mes);
		tV.setGravity(Gravity.CENTER);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Without this, back or an outside tap would dismiss only the dialog, leaving the start
		// layout on screen with no result set and no button left to press.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(tV);

		// ボタンクリックイベント
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
		    	// ボタンOKクリック
				Log.v("tag","*** button_ok click ***");
				Intent data = new Intent();
				Bundle bundle = new Bundle();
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

    /**
     * ダイアログ表示中に戻るボタンが押された場合、何も処理しない
     */
	public boolean onKeyDown(int keyCode, KeyEvent event ){
        if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
