/*
 * Shows a dialog that cannot be cancelled, tells the user the app is starting in trial mode, and
 * offers a single OK button. Tapping OK returns the answer to the launching activity through
 * setResult and closes it. The Back key is ignored, so OK is the only way to leave.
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

public class ShowTrialStartDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog floats over this layout. The message text is built in code below, not read
        // from resources.
        setContentView(R.layout.start);

        //体験版
        String title = "会員認証";
        StringBuilder str = new StringBuilder();
        str.append("パチワールド会員になると\n通常モードやランキングで\n遊ぶことができるよ。\n\n");
        str.append("体験版仕様で起動します。");
        String mes = str.toString();
        String positive = "OK";

        TextView tV = new TextView(ShowTrialStartDialog.this);
        tV.setText(mes);
        tV.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowTrialStartDialog.this);
        // Because the dialog is not cancelable, touching outside it cannot dismiss it without a
        // result.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(tV);
        alertDialogBuilder.setPositiveButton(positive,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("tag", "*** button_ok click ***");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // There is only one button, so the "result" extra is always 0.
                    bundle.putInt("result",0);//0:OK
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for Back skips the default handling, which would finish the activity
        // with RESULT_CANCELED instead of the OK result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
