/*
 * Serves as the Unity-facing facade over SPWManager: most methods forward straight to it, and the
 * class itself owns a progress dialog and a menu bar drawn over the activity content. The
 * constructor builds the SPWManager and the progress dialog and queues menu-bar creation on the UI
 * thread. So spw and m_progress exist once it returns, but the bar exists only after the UI thread
 * runs the task. All fields are static, so a second construction replaces the manager and dialog
 * for every instance, while menuLayout and menuBar are kept because creation checks them for null.
 */
package jp.co.dravovel.spw.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.common.net.SPWNetMisc;
import jp.co.dravovel.pachiworldsdk.menu.SPWMenuBar;
import jp.co.dravovel.spw.SPWManager;
import jp.co.dravovel.spw.dialog.ShowProgressDialog;

public class SPWUnityManager 
{
    // 共通
    public static final String kTAG = "SPWUnityManager";
    public static final boolean kSHOW_LOG = false;

    // ポップアップ
    private static ShowProgressDialog m_progress;
    
	// activity
	private static Activity m_activity = null;
	
	// メニューバー用
    private static LinearLayout menuLayout = null;		// メニュー板親
    private static SPWManager spw = null;				// SPW
    private static SPWMenuBar menuBar = null;			// メニューバー

    /**
     * コンストラクタ
     */
	public SPWUnityManager(Activity _context)
	{
		m_activity = _context;
 
        // SPWの初期化
        spw = new SPWManager(m_activity);

        // プログレスダイアログ
        m_progress = new ShowProgressDialog(m_activity);

        // メニューバー作成(インスタンス作成のみ)
        createMenubar();
	}
	
	/**
	 * 通信ステータスを取得
	 */
	public int getHttpStatus()
	{
		return spw.getHttpStatus();
	}

	// -----------------------------------------------------------------------
	///	ネットワークに接続されているか確認
	///		戻り値 : true = 接続済み / false = 未接続
	// -----------------------------------------------------------------------
	public boolean isConnect()
	{
        return SPWNetMisc.isConnect();
	}

	/**
	 * ログインチェック
	 */
	public boolean isLogin()
	{
		return spw.getIsLogin();
	}

	/**
	 * ユーザープロフィール取得
	 */
	public void getUserProf(boolean overwriteChargesType)
	{
		spw.getUserProf(overwriteChargesType);
	}

	/**
	 * ユーザープロフィール(json)取得
	 */
	public String getUserProfileJson()
	{
		return spw.getUserProfileJson();
	}

	/**
	 * SPWユーザー情報表示
	 */
	public void ShowUserProfileDialog()
	{
		spw.ShowUserProfileDialog();
	}

	/**
	 * ダイアログ表示ステータスの取得
	 */
	public int getDialogStatus()
	{
		return spw.getDialogStatus();
	}
	
	/**
	 * スコア送信
	 */
	public void putScore(int[] score)
	{
		spw.putScore(score);
	}

	/**
	 * ミッション一覧
	 */
	public void listMiss()
	{
		spw.listMiss();
	}

	/**
	 * ミッション一覧(json)取得
	 */
	public String getListMissJson()
	{
		return spw.getListMissJson();
	}

	// ------------------------------------------------------------------------
    ///	メニューバー作成
	// ------------------------------------------------------------------------
    public void createMenubar()
    {
        // Runs on the UI thread because it builds and adds views; a caller on another thread
        // returns before the views exist.
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // メニューバーの親を作成
                if ( menuLayout == null ) {
                    // Made once as a full-screen transparent container and layered over the
                    // existing content with addContentView.
                    menuLayout = new LinearLayout( m_activity );
                    menuLayout.setOrientation( LinearLayout.VERTICAL );
                    menuLayout.setBackgroundColor( Color.TRANSPARENT );
                    m_activity.addContentView( menuLayout, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
                }

                // メニューバー本体を作成
                if ( menuBar == null ) {
                    // Created once and hidden at once: this task already runs on the UI thread, so
                    // hideMenubar's runOnUiThread executes immediately and the bar is GONE before
                    // it is attached.
                    menuBar = new SPWMenuBar( m_activity );
                    // 一旦非表示にする
                    hideMenubar();
                }

                // Attaches the bar only when it has no parent, so repeated calls do not add it to
                // the layout twice.
                if (menuBar.getParent() == null) {
                    menuBar.setMenuBar( menuLayout );
                }
            }
        });
    }

	// ------------------------------------------------------------------------
    ///	メニューバー表示
	// ------------------------------------------------------------------------
    public void showMenubar()
    {
        // Returns early while the bar is still null, so a call made before the queued creation has
        // run is dropped rather than deferred; the visibility check reads the view from the
        // calling thread.
        if ( (menuBar == null) || menuBar.getVisibility() == View.VISIBLE ) return;
        
    	m_activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
                menuBar.setVisibility( View.VISIBLE );
			}});
    }

	// ------------------------------------------------------------------------
    ///	メニューバー非表示
	// ------------------------------------------------------------------------
    public void hideMenubar()
    {
        // Same guard as showMenubar: a null bar or one already GONE needs nothing posted.
        if ( (menuBar == null) || menuBar.getVisibility() == View.GONE ) return;
        
    	m_activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
                menuBar.setVisibility( View.GONE );
			}});
    }
    
	/**
	 * ゲームイベント期間チェック
	 */
	public void checkGameEvent()
	{
		spw.checkGameEvent();
	}

	/**
	 * イベント中か？チェック
	 * @return true:イベント中 / false:イベント中でない
	 */
	public boolean isGameEvent()
	{
		return spw.isGameEvent();
	}

	/**
	 * ゲーム内イベントのスコアを送信する
	 * @param dedama	pt数
	 * @param region	地域番号
	 */
	public void gameEvent(int dedama, int region)
	{
		spw.gameEvent(dedama, region);
	}

	// ------------------------------------------------------------------------
    ///	ログ出力
	// ------------------------------------------------------------------------
	public void Trace(String out)
	{
		// Logs through the same Trace helper the SDK classes use.
		Trace.d(out);
	}

	/**
	 * トースト
	 */
	public void ShowToast(String text)
	{
		spw.ShowToast(text);
	}
	
	/**
	 * プログレス
	 */
	public void showProgressDialog(String Title, String Message)
	{
		m_progress.progressDialog(Title, Message);
	}
	
	public void dismissProgressDialog()
	{
		m_progress.dismiss();
	}
	
	public int getProgressStatus()
	{
		return m_progress.getStatus();
	}

	// プログレス閉じるの待つ
	public boolean wait_dismiss()
	{
		return m_progress.wait_dismiss();
	}
}
