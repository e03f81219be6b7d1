package jp.co.dravovel.fanction;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;

import java.util.HashMap;

public class AlertDialogManager {

	// ダイアログの表示しているActivity
	private static Activity m_activity = null;

	// ダイアログの状態を保持
	private static int dialogStatus;

	// ダイアログのステータス
	public class DialogStatus{
        static final int WAIT = 0;
        static final int POSITIVE = 1;
        static final int NEGATIVE = 2;
        static final int NEUTRAL = 3;
    }

	/**
	 * 処理を行う各 Activity 側でコンストラクトしてください。
	 * @param activity　現在の Activity インスタンス
	 */
	public AlertDialogManager(Activity activity) {
		m_activity = activity;
		dialogStatus = DialogStatus.WAIT;
	}

	// 以下の初期設定 3 種類の内、必要な表示を選択して下さい
	 /**
	 * ダイアログインスタンスを生成します。
	 * @param title     ダイアログタイトル
	 * @param mes       ダイアログテキスト
	 * @param btnStr    右ボタンラベル
	 */
	public void show(String title,String mes,String btnStr) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The strings "0", "1" and "2" select AlertDialogFragment's Choice ONE, TWO and THREE,
        // which decide which buttons are added.
        params.put("dialogType","0");
        params.put("title",title);
        params.put("mes",mes);
        params.put("btnStrR",btnStr);
        create(params);
	}
	/**
	 * ダイアログインスタンスを生成します。
	 * @param title     ダイアログタイトル
	 * @param mes       ダイアログテキスト
	 * @param btnStrL   左ボタンラベル
	 * @param btnStrR   右ボタンラベル
	 */
	public void show(String title,String mes,String btnStrL,String btnStrR) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dialogType","1");
        params.put("title",title);
        params.put("mes",mes);
        params.put("btnStrL",btnStrL);
        params.put("btnStrR",btnStrR);
        create(params);
	}
	/**
	 * ダイアログインスタンスを生成します。
	 * @param title     ダイアログタイトル
	 * @param mes       ダイアログテキスト
	 * @param btnStrL   左ボタンラベル
	 * @param btnStrC   中央ボタンラベル
	 * @param btnStrR   右ボタンラベル
	 */
	public void show(String title,String mes,String btnStrL,String btnStrC,String btnStrR) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dialogType","2");
        params.put("title",title);
        params.put("mes",mes);
        params.put("btnStrL",btnStrL);
        params.put("btnStrC",btnStrC);
        params.put("btnStrR",btnStrR);
        create(params);
    }

	/**
	 * ダイアログインスタンスを生成します。
	 * @param params    ダイアログ生成用パラメータ
	 */
    public void create(HashMap<String, String> params) {
        // The status is reset before showing, so a caller polling getDialogStatus sees WAIT until
        // this dialog's button is pressed.
        dialogStatus = DialogStatus.WAIT;
        DialogFragment newFragment =
                new AlertDialogFragment(m_activity, params, new AlertDialogEventListener() {
                    // ボタン押下検知コールバック
                    @Override
                    public void onClickResult(
                            DialogInterface dialog,
                            HashMap<String, String> click) {
                        // "click" holds the pressed button's DialogStatus value as text.
                        int ret = Integer.parseInt(click.get("click"));
                        dialogStatus = ret;
                        dialog.dismiss();
                    }
                });
        // キャンセル不可でダイアログを表示する
        newFragment.setCancelable(false);
        // Because back and outside taps cannot close the dialog, dialogStatus only leaves WAIT
        // through a button press.
        newFragment.show(m_activity.getFragmentManager(), "showAlertDialog");
    }

	/**
	 * 外部から表示したダイアログのステータス取得する
	 * @return ダイアログの状態を示すインテージャ
	 */
	public int getDialogStatus() {
		return dialogStatus;
	}
}
