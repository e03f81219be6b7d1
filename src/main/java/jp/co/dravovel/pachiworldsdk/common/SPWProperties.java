/*
 * Loads spw.properties from this class's package on the first lookup and serves every later key
 * from that cached table. Synchronized, so concurrent first calls load it once. If reading fails,
 * the empty table stays cached and lookups return null.
 */
package jp.co.dravovel.pachiworldsdk.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * アプリ設定 (spw.properties) の読み込み
 */
public class SPWProperties
{
	private static final String FILE_NAME = "spw.properties";

	private static Properties s_properties = null;

	public static synchronized String getProperty( String key )
	{
		if( s_properties == null )
		{
			s_properties = new Properties();
			try
			{
				InputStream in = SPWProperties.class.getResourceAsStream( FILE_NAME );
				s_properties.load( in );
				in.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		return s_properties.getProperty( key );
	}
}
