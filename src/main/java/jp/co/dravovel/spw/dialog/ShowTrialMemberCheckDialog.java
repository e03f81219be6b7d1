/*
 * Asks whether the user is a member, where answering no leads to the limited trial, and shows the
 * remaining trial launches. The used count comes in as the "cnt" extra, is converted to a
 * remaining count and is embedded in the message. Each button returns a raw int under "result"
 * with RESULT_OK and finishes. The dialog cannot be canceled and back is ignored.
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

public class ShowTrialMemberCheckDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Remaining trial launches are 3 minus the used count, so an extra of 2 shows 1, and an
		// absent extra defaults to 0 and shows 3.
		int cnt = (3 - getIntent().getIntExtra("cnt", 0));
		setContentView(R.layout.start);

		// ダイアログタイトル
		String title = "会員認証";

		// メッセージ
		String mes = "パチワールド会員の方は「はい」を\n"+
                     "パチワールド会員で無い方は\n"+
                     "「いいえ」をお選び下さい。\n\n"+
			         "※「いいえ」の方は体験版（機能制限版）\n"+
                     "での起動となります。\n"+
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

		// ボタンクリックイベント
		alertDialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
		  
		    public void onClick(DialogInterface dialog, int which) {
		    	// 体験版起動
		    	Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The positive slot holds the "no" label, so 1 means start as trial and 0 in the
				// other listener means start as member.
				bundle.putInt("result", 1);
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
		    }
		});
		alertDialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
		    	// 会員として起動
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
