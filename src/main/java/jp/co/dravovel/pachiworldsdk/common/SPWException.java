/*
 * Checked exception carrying an integer error code, which also appears in its message as "SPW
 * error <code>".
 */
package jp.co.dravovel.pachiworldsdk.common;

/**
 * APIエラー (エラーコード付き)
 */
public class SPWException extends Exception
{
	private int m_ErrorCode;

	public SPWException( int error_code )
	{
		super( "SPW error " + error_code );
		m_ErrorCode = error_code;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
