package jp.co.dravovel.fanction;

import android.app.Activity;

import java.util.HashMap;

/**
 *
 * ProgressDialogFragment のラッパークラスです。
 *
 * Activity 側から下記のようにインスタンス化して、インスタンス化に Activity を引数に渡します。
 * new ProgressDialogManager(this);
 * 表示非表示の処理については、 <em>show()</em> をダイアログ表示に、
 * <em>dismiss()</em> をダイアログを削除するときにそれぞれ呼び出してください。
 *
 *
 */
public class ProgressDialogManager{
    ProgressDialogFragment progressDialog;

    private Activity m_activity = null;

    /**
     * Each manager keeps its own. It changes only through the fragment's SHOW and HIDE callbacks
     * and the constructor reset.
     */
    private int progressStatus = ProgressStatus.HIDE;

    public class ProgressStatus{
        public static final int HIDE = 0;
        public static final int SHOW = 1;
    }

    /**
     * 処理を行う各 Activity でコンストラクトしてください。
     *
     * @param activity
     *            ダイアログを表示する Activity
     */
    public ProgressDialogManager(Activity activity) {
        m_activity = activity;
        progressStatus = ProgressStatus.HIDE;
    }

    /**
     *
     * @param title
     *            ダイアログタイトル
     * @param mes
     *            ダイアログテキスト
     */
    public void show(String title, String mes){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title",title);
        params.put("mes",mes);
        create(params);
    }

    public void create(HashMap<String, String> params) {
        progressDialog = ProgressDialogFragment.newInstance(
                m_activity,
                params,
                new ProgressDialogEventListener(){
                    public void onResult(HashMap<String, String> status){
                        int ret = Integer.parseInt(status.get("status"));
                        progressStatus = ret;
                        // On HIDE the fragment reference is dropped, so isShowing() returns false
                        // afterwards.
                        if (progressStatus == ProgressStatus.HIDE) {
                            Trace.d("プログレスリスナー HIDE");
                            progressDialog = null;
                            System.gc();
                        }
                    }
                });
        progressDialog.setCancelable(false);
        progressDialog.show(m_activity.getFragmentManager(), "showProgressDialog");
    }


    /**
     * ProgressDialog が表示されているか確認します。
     * ProgressDialog の表示を待ち受けるときに利用してください。
     */
    public boolean isShowing() {
        // This is true from create() until the fragment is destroyed, including before the dialog
        // is actually built.
        return progressDialog != null;
    }

    /**
     * ProgressDialog が表示されており、プログレス表示中であるかを返します。
     *
     * @return ダイアログが表示されていて、プログレス表示中の場合は<em>true</em>、
                                        ダイアログが表示されていないか、プログレスが終了している場合は <em>false</em>
     */
    public boolean wait_dismiss() {
        return progressDialog != null && progressDialog.getDialog() != null && getProgressStatus() == ProgressStatus.SHOW;
    }

    /**
     * ProgressDialog がすでに表示中であれば dismiss します。
     */
    public void dismiss() {
        // Does nothing when no dialog is shown (before show, or after it was closed).
        if (progressDialog != null && progressDialog.getDialog() != null) {
            progressDialog.getDialog().dismiss();
        }
    }

    /**
     *
     * @return プログレス状態をステータス値で返します
     */
    public int getProgressStatus() {
        return progressStatus;
    }
}
