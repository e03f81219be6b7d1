/*
 * Warns that a large block of extra play data is about to be downloaded, strongly recommends
 * Wi-Fi, and asks whether to start. As in the update dialog, the positive slot is labelled "いいえ"
 * (no) and returns DialogButton.NG, and the negative slot is labelled "はい" (yes) and returns
 * DialogButton.OK. Each answer goes in the "result" extra with RESULT_OK. The dialog cannot be
 * cancelled and Back is ignored, so one of the two buttons always ends the activity.
 */
package jp.co.dravovel.spw.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.Constant.DialogButton;

public class ShowWiFiDialog extends Activity {
    private static Activity m_activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // This is a static reference to the latest instance; nothing in the shown code reads it.
        m_activity = this;

        // ↓ カスタマイズ項目
        String title = "注意";
        // Explicit newlines join the lines, so the centred TextView breaks exactly where written.
        // The blank line before the last sentence sets the question apart.
        StringBuilder str = new StringBuilder();
        str.append("プレイに必要な追加データを\n");
        str.append("ダウンロードします。\n");
        str.append("容量が大きくなっておりますので、\n");
        str.append("出来るだけ通信環境の良い状態で\n");
        str.append("ダウンロードしてください。\n");
        str.append("（Wi-Fi環境でのダウンロードを\n");
        str.append("　強く推奨します）\n\n");
        str.append("ダウンロードを開始しますか？");
        String mes = str.toString();
        String positive = "いいえ";
        String negative = "はい";

        TextView tV = new TextView(ShowWiFiDialog.this);
        // Scaled-pixel units make the 12 size follow the user's font-size setting.
        tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tV.setText(mes);
        tV.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowWiFiDialog.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(tV);
        // This is the "no" button. Its log text says button_ok even though it reports NG.
        alertDialogBuilder.setPositiveButton(positive,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("tag", "*** button_ok click ***");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result",DialogButton.NG);//1:いいえ  0:はい
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        // This is the "yes" button; tapping it reports OK as the answer to the download question.
        alertDialogBuilder.setNegativeButton(negative,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("tag", "*** button_ok click ***");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result",DialogButton.OK);//1:いいえ  0:はい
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
        // Ignoring Back stops the default handling from finishing the activity without a "result"
        // extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
