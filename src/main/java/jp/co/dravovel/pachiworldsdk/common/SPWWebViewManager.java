/*
 * Adds a full-screen SPWWebView to the activity on the UI thread, shows progress and loads the
 * page, then watches every navigation. On the result URL or a load error, the view is taken off
 * its parent and destroyed before the listener is called.
 */
package jp.co.dravovel.pachiworldsdk.common;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.co.dravovel.pachiworldsdk.common.view.SPWWebView;

/**
 * サーバーのページ (ログイン、購入) を SPWWebView で表示し、
 * ページが結果URL (spwsdk://result?...) へ遷移したら閉じて結果を通知する。
 * 結果URLのパラメータ error があれば失敗 (そのエラーコード)、無ければ成功。
 * ページを読み込めなければ通信エラー (-100)。
 */
public class SPWWebViewManager
{
	static final String RESULT_URL = "spwsdk://result";
	static final int NETWORK_ERROR = -100;

	public static void connect( final Activity activity, final String url, final SPWWebViewManagerEventListener listener )
	{
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				final SPWWebView web = new SPWWebView( activity, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
				web.setJavaScriptEnabled( true );
				web.setWebViewClient( new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading( WebView view, String next_url ) {
						// Returning false lets the WebView load any other URL itself, so the page
						// works normally.
						if( !next_url.startsWith( RESULT_URL ) ) {
							return false;
						}
						((ViewGroup)web.getParent()).removeView( web );
						web.destroyWeb();

						Uri uri = Uri.parse( next_url );
						String error = uri.getQueryParameter( "error" );
						if( error != null ) {
							listener.onFailure( new SPWException( Integer.parseInt( error ) ) );
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							for( String key : uri.getQueryParameterNames() ) {
								params.put( key, uri.getQueryParameter( key ) );
							}
							// The full URL is stored under "URL", replacing any query parameter of
							// that name.
							params.put( "URL", next_url );
							listener.onSuccess( params );
						}
						// True stops the WebView from trying to load the custom-scheme URL.
						return true;
					}

					@Override
					public void onPageFinished( WebView view, String page_url ) {
						// Hides the progress shown before loading once any page finishes.
						web.hideProgress();
					}

					// ページを読み込めない場合は通信エラー
					@Override
					public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
						((ViewGroup)web.getParent()).removeView( web );
						web.destroyWeb();
						listener.onFailure( new SPWException( NETWORK_ERROR ) );
					}
				});
				// Added before loading, so getParent() in the callbacks finds the activity's
				// content parent.
				activity.addContentView( web, web.getLayoutParams() );
				web.showProgress();
				web.loadUrl( url );
			}
		});
	}
}
