/*
 * Communication status codes; isError treats any value other than WAIT (0) and SUCCESS (1), for
 * example -101, as an error.
 */
package jp.co.dravovel.pachiworldsdk.common;

public class SPWConsts
{
	/**
	 * 通信ステータス: 0 は応答待ち、1 は成功、それ以外はエラーコード
	 */
	public static class Status
	{
		public static final int WAIT    = 0;
		public static final int SUCCESS = 1;

		public static boolean isError( int status )
		{
			return status != WAIT && status != SUCCESS;
		}
	}
}
