/*
 * Warns that free storage is insufficient and that the app will end, then returns DialogButton.OK
 * under "result" with RESULT_OK once OK is pressed. The AlertDialog is non-cancelable and
 * onKeyDown ignores the back key, so the caller always receives the extra rather than a canceled
 * result from this screen.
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

// 空き容量不足ダイアログ

public class ShowStorageErrorDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// ダイアログタイトル
		String title = "注意";

		// メッセージ
		String mes = "空き容量が不足しています。\n"+
                     "内部ストレージ、もしくは\n"+
					 "SDカードをご確認の上、\n"+
				     "再度お試し下さい。\n"+
                     "アプリを終了します。";
        // ボタン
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
		    	// A fresh Intent and Bundle are built on each click and attached with putExtras,
		    	// so the caller reads the value with getIntExtra("result", ...) or from
		    	// getExtras().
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
