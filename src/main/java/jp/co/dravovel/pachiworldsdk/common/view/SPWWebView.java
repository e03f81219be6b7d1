/*
 * Wraps a WebView and a progress panel, inflated from a layout resource, in a LinearLayout that a
 * caller can place and control as one unit. The constructor inflates the layout into this view and
 * looks up the WebView and the progress view inside the base frame. Every other method forwards to
 * those children and does nothing if the lookup returned null. destroyWeb stops loading, detaches
 * both clients and destroys the WebView, so no call on the wrapper should follow it.
 */
package jp.co.dravovel.pachiworldsdk.common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.dravovel.pachiworldsdk.R;

public class SPWWebView extends LinearLayout
{
	private LayoutInflater m_Inflater;

	private FrameLayout    m_BaseLayout;
	private WebView        m_WebView;
	private LinearLayout   m_ProgressView;

	public SPWWebView( Activity activity, LayoutParams layout_params)
	{
		super( activity );
		setLayoutParams( layout_params );

		m_Inflater     = null;
		m_BaseLayout   = null;
		m_WebView      = null;
		m_ProgressView = null;

		// xml解析
		m_Inflater = LayoutInflater.from( activity );
		// Passing this with attachToRoot true adds the inflated views as children of this layout,
		// so the findViewById calls below can reach them.
		m_Inflater.inflate(R.layout.spw_sdk_webview, this, true);

		m_BaseLayout = (FrameLayout)findViewById(R.id.base_layout);
		m_WebView      = (WebView)m_BaseLayout.findViewById( R.id.web_view );
		m_ProgressView = (LinearLayout)m_BaseLayout.findViewById( R.id.web_progress );
	}

	public void destroyWeb()
	{
		if( m_WebView != null )
		{
			m_WebView.stopLoading();
			m_WebView.setWebChromeClient(null);
			m_WebView.setWebViewClient(null);
			m_WebView.destroy();
		}
	}

	public void show()
	{
		this.setVisibility( View.VISIBLE );
	}


	/**
	 * GONE removes the whole wrapper from layout, whereas hideProgress uses INVISIBLE so the panel
	 * keeps its space.
	 */
	public void hide()
	{
		this.setVisibility( View.GONE );
	}

	public void showProgress()
	{
		if( m_ProgressView != null )
		{
			m_ProgressView.setVisibility( View.VISIBLE );
		}
	}

	public void hideProgress()
	{
		if( m_ProgressView != null )
		{
			m_ProgressView.setVisibility( View.INVISIBLE );
		}
	}

	public void setJavaScriptEnabled( boolean flag )
	{
		if( m_WebView != null )
		{
			m_WebView.getSettings().setJavaScriptEnabled(flag);
		}
	}

	public void setPluginsEnabled(boolean flag)
	{
		if( m_WebView != null )
		{
			if( flag )
			{
				m_WebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}
			else
			{
				m_WebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			}
		}
	}

	public void setWebViewClient( WebViewClient client )
	{
		if( m_WebView != null )
		{
			m_WebView.setWebViewClient(client);
		}
	}

	/**
	 * Attaches the listener to the inner WebView instead of this layout, so it sees the key events
	 * delivered to the WebView.
	 */
	@Override
	public void setOnKeyListener( OnKeyListener listener )
	{
		if( m_WebView != null )
		{
			m_WebView.setOnKeyListener(listener);
		}
	}

	public void clearCache(boolean includeDiskFiles)
	{
		if( m_WebView != null )
		{
			m_WebView.clearCache(includeDiskFiles);
		}
	}

	public void loadUrl( String url )
	{
		if( m_WebView != null )
		{
			m_WebView.loadUrl( url );
		}
	}

	/**
	 * Returns null if the WebView was not found in the layout.
	 */
	public String getUserAgentString()
	{
		String ret = null;
		if( m_WebView != null )
		{
			ret = m_WebView.getSettings().getUserAgentString();
		}

		return ret;
	}
}
