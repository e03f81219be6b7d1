/*
 * Reports whether the device has a connected active network, using an Android Context that
 * setContext must store first. With no stored Context, isConnect logs a warning and returns false,
 * so every HTTPS request fails with CODE_NOT_NET_CONNECT.
 */
package jp.co.dravovel.pachiworldsdk.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

public class SPWNetMisc
{
	static final String TAG = "SPWNetMisc";

	private static Context s_context = null;

	public static void setContext( Context context )
	{
		s_context = context;
	}

	public static boolean isConnect()
	{
		boolean ret = false;
		if( s_context == null )
		{
			SPWDebug.LogW(TAG, "context is null.");
		}
		else
		{
			// 接続確認
			ConnectivityManager cm = (ConnectivityManager)s_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if( info != null)
			{
				if( cm.getActiveNetworkInfo().isConnected() )
				{
					ret = true;
				}
			}
		}

		return ret;
	}
}
