/*
 * Asks whether to update and reports the user's choice to the launching activity as a DialogButton
 * value in the "result" extra. The labels are crossed over against their slots. The positive slot
 * shows the "no" string and returns DialogButton.NG, and the negative slot shows the "yes" string
 * and returns DialogButton.OK. Both paths finish with RESULT_OK, so callers must read the extra,
 * not the result code, to tell the answers apart.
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

public class ShowUpdateDialog extends Activity {
    /**
     * This field is static, so it holds the most recently created instance for the whole process.
     * The shown code only assigns it.
     */
    private static Activity m_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        m_activity = this;

        // ↓ カスタマイズ項目
        String title = "確認";
        String mes = getString(R.string.spw_sdk_msg_update);
        // The labels come from string resources, so the wording can change without touching this
        // class.
        String positive = getString(R.string.spw_sdk_button_no);
        String negative = getString(R.string.spw_sdk_button_yes);

        TextView tV = new TextView(ShowUpdateDialog.this);
        tV.setText(mes);
        tV.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowUpdateDialog.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(tV);
        // The positive slot carries the "no" label, so tapping it reports NG.
        alertDialogBuilder.setPositiveButton(positive,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result",DialogButton.NG);//0:OK 1:NO
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        // The negative slot carries the "yes" label, so tapping it reports OK.
        alertDialogBuilder.setNegativeButton(negative,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result",DialogButton.OK);//0:OK 1:NO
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
        // Back is swallowed, so only one of the two buttons can close the dialog, and each of them
        // always sets a "result" extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
