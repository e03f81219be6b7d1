/*
 * Runs one HTTP GET or form POST on a background thread and hands the outcome back through static
 * fields the caller polls. start() clears every result field, sets done to false and launches the
 * thread. run() fills reshead, response and ok and sets done last, so isOK() and get() are
 * meaningful only once isDone() turns true. Only a 200 reply counts as success; any other code or
 * a caught exception leaves ok false and response null.
 */
package jp.co.dravovel.fanction.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;

/**
 * HTTP/HTTPS通信 (1リクエストずつ別スレッドで実行)
 * start() の後 isDone() を待ち、isOK() なら get() で応答を受け取る。
 */
public class Http implements Runnable {
	/** 応答の処理結果ヘッダ (数値文字列、無ければ null) */
	public static String reshead;

	/**
	 * Starts true so isDone() reports idle before any request; volatile so the polling thread sees
	 * the worker's final write.
	 */
	private static volatile boolean done = true;
	private static boolean ok;
	private static byte[] response;
	private static String address;
	private static byte[] content;

	/**
	 * 通信開始 (content が null なら GET、それ以外は POST)
	 */
	public static void start( String str_address, byte[] str_content ) {
		address = str_address;
		content = str_content;
		reshead = null;
		response = null;
		ok = false;
		done = false;
		new Thread( new Http() ).start();
	}

	public static boolean isDone() {
		return done;
	}

	public static boolean isOK() {
		return ok;
	}

	public static byte[] get() {
		return response;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection con = (HttpURLConnection)new URL( address ).openConnection();
			con.setConnectTimeout( 10000 );
			con.setReadTimeout( 10000 );
			if( content != null ) {
				con.setRequestMethod( "POST" );
				con.setDoOutput( true );
				con.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
				OutputStream out = con.getOutputStream();
				out.write( content );
				out.close();
			}
			int code = con.getResponseCode();
			reshead = con.getHeaderField( SPWCmnData.getAPIResHeader() );
			if( code == HttpURLConnection.HTTP_OK ) {
				InputStream in = con.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int len;
				while( ( len = in.read( b ) ) != -1 ) {
					buf.write( b, 0, len );
				}
				in.close();
				response = buf.toByteArray();
				ok = true;
			}
			con.disconnect();
		} catch( Exception e ) {
			Trace.e( "Http", address + " : " + e );
		}
		// Reached after success, a non-200 code and a caught exception alike, so a poller is
		// released in each of those cases.
		done = true;
	}
}
