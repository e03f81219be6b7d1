/*
 * Carries an HTTPS failure as a code, a source line number and a detail message, on top of a fixed
 * exception message. The thrower creates it, fills it through setInfo, then throws it; callers
 * branch on getErrCode and can log all three fields with print. Until setInfo runs, the code is
 * CODE_NONE, the line is -1 and the message is null.
 */
package jp.co.dravovel.pachiworldsdk.common.net;

import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

public class SPWHttpsConnectionException extends Exception
{
	private static final String TAG = "SPWHttpsConnectionException";

	public static final int CODE_NONE             = -1;
	public static final int CODE_IO               = 0;
	public static final int CODE_KEYMGR           = 1;
	public static final int CODE_NOSUCHALGORIHM   = 2;
	public static final int CODE_JSON             = 3;
	public static final int CODE_NOT_NET_CONNECT  = 4;	// 通信状態が有効で無い場合
	public static final int CODE_OTHER            = 10;

	int    m_ErrCode;
	int    m_ErrLine;
	String m_ErrMsg;

	public SPWHttpsConnectionException()
	{
		super( "Https通信に失敗しました。" );

		m_ErrCode = CODE_NONE;
		m_ErrLine = -1;
		m_ErrMsg  = null;
	}

	public void setInfo( int err_code, int err_line, String msg )
	{
		m_ErrCode = err_code;
		m_ErrLine = err_line;
		m_ErrMsg  = msg;
	}

	public int getErrCode()
	{
		return m_ErrCode;
	}

	public void print()
	{
		SPWDebug.LogE( TAG, "Exception **********" );
		SPWDebug.LogE( TAG, "line : " + m_ErrLine );
		SPWDebug.LogE( TAG, "code : " + m_ErrCode );
		SPWDebug.LogE( TAG, m_ErrMsg );
		SPWDebug.LogE( TAG, "********************" );
	}
}
