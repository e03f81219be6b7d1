/*
 * Builds a full-size bar that wraps an inflated menu layout in a FrameLayout and wires its toggle
 * button. A tap on the button opens the common site URL in an external browser through an
 * ACTION_VIEW intent when no web layout is held, and otherwise tears that layout down through
 * closeWeb. The host attaches the bar with setMenuBar and detaches it with removeMenuBar, which
 * closes any web layout first. The listener set with setListener hears when that layout closes.
 */
package jp.co.dravovel.pachiworldsdk.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;

/**
 * メニューバーレイアウト
 */
public class SPWMenuBar extends LinearLayout {

    // メンバ変数 ***************************************************************************
    private Activity m_Activity = null;
    private LayoutInflater m_Inflater = null;
    /**
     * Holds the inflated layout; it becomes this bar's child, and getBaseView hands it out.
     */
    private FrameLayout m_BaseView = null;
    
    /**
     * Non-null exactly when a web layout counts as open; isWebOpened tests it and closeWeb sets it
     * back to null.
     */
    private LinearLayout m_WebLayout = null;

    // Listener
    private SPWMenuBarListener m_Listener = null;
    private RelativeLayout m_headerContents = null;
    //**************************************************************************************

    /**
     * コンストラクタ
     * 
     * @param activity Activity
     */
    public SPWMenuBar(Activity activity) {
        super(activity);

        m_Activity = activity;
        m_Inflater = LayoutInflater.from(activity);

        m_BaseView = new FrameLayout(activity);
        m_BaseView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // API level 21 and later get the custom layout, older devices the plain one; each must
        // contain the toggle button and filter ids looked up later, or those lookups return null.
        if( Build.VERSION.SDK_INT >= 21){    //API LV 21 以上の場合
            Trace.d("SPWMenuBar API LV 21 以上");
            m_Inflater.inflate(R.layout.spw_sdk_menu_menubar_custom, m_BaseView, true);
        }else{
            Trace.d("SPWMenuBar API LV 21 未満");
            m_Inflater.inflate(R.layout.spw_sdk_menu_menubar, m_BaseView, true);
        }
        
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The base view has to be attached before settingJumpButton runs, because its findViewById
        // searches this bar's children for the button.
        addView(m_BaseView);

        settingJumpButton();
    }

    /**
     * Builds no base view, layout or button wiring, so getBaseView returns null for a bar made
     * this way.
     */
    public SPWMenuBar(Context context) {
		super(context);
	}

	/**
     * ブラウザでURLを開く
     * 
     * @param url 表示するURL
     */
    private void openWeb(String url) {
    	Uri uri = Uri.parse(url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	m_Activity.startActivity(intent);
    }

    /**
     * WebViewを閉じる
     */
    private void closeWeb() {
    	if( m_WebLayout != null ) {
	        // The listener is told before the WebView is stopped and destroyed.
	        if( m_Listener != null ) m_Listener.onClickWebClose();
	        
	        // 各種Listener消去
	        WebView web_view = (WebView)m_WebLayout.findViewById(R.id.web_view);

	        web_view.stopLoading();

	        // Listenerも消す
	        web_view.setWebChromeClient(null);
	        // Clients are detached before destroy, so the destroyed WebView keeps no reference to
	        // them.
	        web_view.setWebViewClient(null);

	        web_view.destroy();
	
	        m_BaseView.removeView(m_WebLayout);
	        // Clearing the reference makes isWebOpened false and turns later calls into no-ops.
	        m_WebLayout = null;
    	}
    }
    
    /**
     * MenuBarの切り替えボタンの設定
     */
    private void settingJumpButton() {
        // ボタン取得
        final Button jump_btn = (Button)findViewById(R.id.spw_btn_toggle_menu);
        jump_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
            	// 開いてたら、閉じる
            	// 開いてなかったら、ブラウザでURLを開く
            	if( !isWebOpened() ) {
            		openWeb(SPWCmnData.getDravovelURL());
            	} else {
					closeWeb();
            	}

            }
        });

        // Touchで色を変える
        jump_btn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayout filter = (LinearLayout)findViewById(R.id.spw_bar_filter);
                Button jump_btn = (Button)findViewById(R.id.spw_btn_toggle_menu);

                switch(event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    filter.setBackgroundColor(0x00000000);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A press shows a translucent black overlay with alpha 0x44; cancel, outside
                    // and release set it back to fully transparent.
                    filter.setBackgroundColor(0x44000000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the finger drags, the overlay follows the button's pressed state, so
                    // it clears when the finger leaves the button and returns when it comes back.
                    if( !jump_btn.isPressed() )
                    {
                        filter.setBackgroundColor(0x00000000);
                    } else {
                        filter.setBackgroundColor(0x44000000);
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    filter.setBackgroundColor(0x00000000);
                    break;
                case MotionEvent.ACTION_UP:
                    filter.setBackgroundColor(0x00000000);
                    break;
                default: break;
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // and the click listener still run.
                return false;
            }
        });
    }

    /**
     * ルートにメニュー追加
     * 
     * @param viewgroup バーを追加するView
     */
    public void setMenuBar(ViewGroup viewgroup) {
        // The bar must not already have a parent, or addView throws.
        viewgroup.addView(this);
    }

    /**
     * ビューからメニューバーを閉じる
     * 
     * @param viewgroup バーを除くView
     */
    public void removeMenuBar(ViewGroup viewgroup) {
        // WebViewを閉じる
        closeWeb();

        // バー閉じる
        viewgroup.removeView(this);
    }
    
    /**
     * イベントリスナを設定
     * 
     * @param listener イベントリスナ
     */
    public void setListener(SPWMenuBarListener listener) {
        m_Listener = listener;
    }

    /**
     * WebViewを開いているか
     * 
     * @return true 開いている false 開いていない
     */
    public boolean isWebOpened() {
        return m_WebLayout != null;
    }
    
    /**
     * MenuBarを追加するViewを取得する
     * 
     * @return MenuBarを追加するView
     */
    public FrameLayout getBaseView() {
    	return m_BaseView;
    }
}
