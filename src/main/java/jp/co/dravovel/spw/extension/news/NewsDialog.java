/*
 * Shows a title-less dialog with a close button and a member-registration button, and records in a
 * static flag whether the user has acted. Each dialog creation resets the flag to false, and
 * either button sets it to true before dismissing. The registration button also opens a fixed page
 * in an external viewer, and callers poll isCloseNewDialog to learn when the user is done.
 */
package jp.co.dravovel.spw.extension.news;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;

public class NewsDialog extends DialogFragment
{
    // サーバーIDごとのステージング判定
    static boolean[] Debug = { false, true, true };

    static int server_id = Integer.parseInt(SPWProperties.getProperty("SERVER_ID"));

    // 本番
    static final String PROFUCT = "http://www.vendor.example/spsp/access?url=ac201604_001";
    static final String ABOUT_URL = "http://www.vendor.example/spsp/access?url=ac201604_001";

    /**
     * Static, so it is shared by every instance and keeps its value after the dialog is gone;
     * after the dialog is shown again it reads false only once onCreateDialog has run.
     */
    public static boolean isCloseNewDialog = false;

    OnLinkClickListener mListener = null;

    /**
     * コンストラクタ
     */
    public static NewsDialog newInstance(Activity _context)
    {
        // onCreateDialog builds on the fragment's own activity, which the framework also gives a
        // dialog it re-creates after a restart.
        return new NewsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog newDialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);

        // 変数の初期化
        isCloseNewDialog = false;

        // requestFeature must come before setContentView, or Android throws when the feature is
        // requested.
        newDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(R.layout.dialog_news);

        //閉じるボタン
        newDialog.findViewById(R.id.news_button_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isCloseNewDialog = true;
                NewsDialog.this.dismiss();
            }
        });

        // 会員になる
        newDialog.findViewById(R.id.registerasamember).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is set first, then the page is opened with ACTION_VIEW while the
                // fragment is still attached, since startActivity goes through its host; dismiss
                // comes last.
                isCloseNewDialog = true;
                Uri uri = Uri.parse(ABOUT_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                NewsDialog.this.dismiss();
            }
        });

        return newDialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Afterwards keeps the activity as link listener only when it implements
        // OnLinkClickListener; otherwise mListener stays null.
        super.onAttach(activity);
        // アタッチされたActivityがコールバックを実装しているかチェック。
        if (activity instanceof OnLinkClickListener)
            mListener = (OnLinkClickListener)activity;
    }

    /**
     * ユーザーの選択を返す(True:ダイアログを閉じた/False:未対応)
     */
    public boolean isCloseNewDialog()
    {
        return isCloseNewDialog;
    }

    // リスナインターフェースの定義
    public interface OnLinkClickListener
    {
        public void onLinkClick(int id, String url); // CALLBACK FUNC
    }
}
