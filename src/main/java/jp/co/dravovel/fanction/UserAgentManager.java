/*
 * Reads the WebView user-agent string once and caches it in a static field, passing it to the
 * listener under "UserAgent". The first call posts work to the UI thread that creates a throwaway
 * WebView, reads its settings, destroys it and calls onSuccess. Later calls answer at once from
 * the cache, on the caller's thread. An exception anywhere in that UI-thread block calls onFailure
 * with null.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;

public class UserAgentManager {

	// WebView
	private static WebView m_webview = null;
	private static String userAgent = null;

	private static Activity m_activity = null;
	/**
	 * Static, so a second call made before the posted work runs replaces the listener that work
	 * will report to.
	 */
	private static UserAgentEventListener m_listener = null;

	public static void getUserAgent(Activity activity, UserAgentEventListener listener){


		m_activity = activity;
        m_listener = listener;

		if(userAgent != null){
		    Trace.d("getUserAgent 取得済み userAgent = "+userAgent);

		    HashMap<String, String> params = new HashMap<String, String>();
            params.put("UserAgent",userAgent);
            m_listener.onSuccess(params);

		    return;
		}

		// runOnUiThread runs the block at once when called on the UI thread; otherwise it queues
		// the block and the result arrives later.
		m_activity.runOnUiThread( new Runnable(){

            @Override
            public void run(){
                 try {
                     m_webview = new WebView(m_activity);
                     userAgent = m_webview.getSettings().getUserAgentString();
                     m_webview.destroy();
                     m_webview = null;
                     Trace.d("getUserAgent userAgent = "+userAgent);

                     HashMap<String, String> params = new HashMap<String, String>();
                     params.put("UserAgent",userAgent);
                     m_listener.onSuccess(params);
                 }
                 catch(Exception e) {
                     m_listener.onFailure(null);
                 }
            }
        });
	}
}
