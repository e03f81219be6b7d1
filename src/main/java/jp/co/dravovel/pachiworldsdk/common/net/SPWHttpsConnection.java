/*
 * Sends form-encoded POST requests over HTTPS and turns the reply into either a success flag or a
 * parsed JSON object. Both public methods log the request and build the connection with
 * createConnection, which first checks for a network through SPWNetMisc. They then hand it to
 * postBase, which writes the body, installs a new SSL socket factory, reads the status code and an
 * API result header, and decides success. postJSON reads the body only when postBase returned
 * true. Transport, TLS and JSON failures become SPWHttpsConnectionException with a code, while a
 * nonzero API result header becomes SPWException.
 */
package jp.co.dravovel.pachiworldsdk.common.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWHttpsConnection
{
	static final String TAG = "SPWHttpsConnection";

	/**
	 * Builds a new "SSL" context for each connection with null key managers and null trust
	 * managers; with null, JSSE uses the platform's default trust managers, so the server
	 * certificate is checked against the system trust store and no client certificate is offered.
	 * It has to run before the connection is opened, because the socket factory is only used at
	 * connect time.
	 */
	private static void setupCertification(HttpsURLConnection connection)
			throws NoSuchAlgorithmException, KeyManagementException {
		KeyManager[] km = null;

		/**
		 * 既定のトラストマネージャで証明書を検証する設定
		 */
		SSLContext sslcontext = SSLContext.getInstance( "SSL" );
		sslcontext.init( km, null, new SecureRandom() );
		connection.setSSLSocketFactory( sslcontext.getSocketFactory() );
	}

	/**
	 * Fails with CODE_NOT_NET_CONNECT when SPWNetMisc reports no network, before the URL is even
	 * parsed. openConnection does not contact the server, so the result is still unconfigured; a
	 * malformed URL raises MalformedURLException, an IOException, and is reported as CODE_IO.
	 */
	private HttpsURLConnection createConnection( String connect_url )
					throws SPWHttpsConnectionException
	{
		if( SPWNetMisc.isConnect() == false )
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_NOT_NET_CONNECT, SPWDebug.GetFileLine(3),
										"通信状態が有効ではありません。");
			throw exception;
		}

		HttpsURLConnection ret;
		try
		{
			URL url = new URL(connect_url);
			ret = (HttpsURLConnection)url.openConnection();
		}
		catch (IOException e)
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_IO, SPWDebug.GetFileLine(3),e.getMessage());
			throw exception;
		}

		if(ret == null)
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_OTHER, SPWDebug.GetFileLine(3),
										"Connectionが生成されませんでした。");
			throw exception;
		}

		return ret;
	}

	/**
	 * Judges the reply in two stages, the API result header first and the HTTP status second. It
	 * returns true only for 200 or 206; any other status gives false, not an exception.
	 */
	private boolean postBase( HttpsURLConnection connection, String param, String user_agent )
					throws SPWHttpsConnectionException, SPWException
	{
		// 通信開始
		try
		{
			connection.setRequestMethod("POST");
			// Output must be enabled before the connection opens, or getOutputStream below would
			// be refused.
			connection.setDoOutput(true);

			connection.setRequestProperty("User-Agent", user_agent);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// SSLの設定
			setupCertification(connection);

			// 通信開始
			if(param != null)
			{
				// POST
				PrintWriter pw       = new PrintWriter(connection.getOutputStream());
				// Getting the output stream opens the connection, and closing the writer flushes
				// the body; with a null param nothing is written and connect() opens the
				// connection instead.
				String      print_pw = param;
				
				pw.print(print_pw);
				pw.close();
			}
			else
			{
				connection.connect();
			}
		}
		catch ( KeyManagementException e )
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_KEYMGR, SPWDebug.GetFileLine(3), e.getMessage());
			throw exception;
		}
		catch (NoSuchAlgorithmException e)
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_NOSUCHALGORIHM, SPWDebug.GetFileLine(3), e.getMessage());
			throw exception;
		}
		catch ( IOException e )
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_IO, SPWDebug.GetFileLine(3), e.getMessage());
			throw exception;
		}

		// レスポンスとリザルトを取得
		int    res;
		String res_code;
		String res_api_result;
		int    api_result = 0;
		try
		{
			// Blocks until the server answers; a failed exchange surfaces here as IOException and
			// is reported as CODE_IO.
			res        = connection.getResponseCode();
			res_code   = connection.getResponseMessage();

			// The header name comes from SPWCmnData. A missing header leaves api_result at 0 and
			// is only logged; a non-numeric value throws NumberFormatException, which the
			// IOException handler does not catch.
			res_api_result = connection.getHeaderField( SPWCmnData.getAPIResHeader() );
			if( res_api_result != null)
			{
				api_result = Integer.valueOf(res_api_result);
			}
			else
			{
				SPWDebug.LogW(TAG, "not api result.");
			}
		}
		catch (IOException e)
		{
			SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
			exception.setInfo(SPWHttpsConnectionException.CODE_IO, SPWDebug.GetFileLine(3), e.getMessage());
			throw exception;
		}
		SPWDebug.LogW(TAG, "response : msg = " + res);
		SPWDebug.LogW(TAG, "         : code = " + res_code);
		SPWDebug.LogW(TAG, "         : api result = " + res_api_result);

		// A nonzero API result overrides the HTTP status: status 200 with the header value "3"
		// throws SPWException(3) and never reaches the success check.
		if( api_result != 0)
		{
			SPWException api_exception = new SPWException(api_result);
			throw api_exception;
		}

		// 200でも無い206でもない場合は失敗
		boolean ret;
		if( (res == HttpsURLConnection.HTTP_OK) || (res == HttpsURLConnection.HTTP_PARTIAL) )
		{
			SPWDebug.LogW( TAG, "成功");
			ret = true;
		}
		else
		{
			SPWDebug.LogW( TAG, "失敗");
			ret = false;
		}

		return ret;
	}

	/**
	 * <p>
	 * コンストラクタです。
	 * </p>
	 */
	public SPWHttpsConnection()
	{
	}

	/**
	 * <p>
	 * URL先へPOST通信します。
	 * </p>
	 * 
	 * @param connect_url
	 *            通信対象URL
	 * @param param
	 *            通信内容
	 * @param user_agent
	 *            User-Agent
	 * @return 通信に成功した場合はtrueを返します：通信失敗時はfalseを返します。
	 * @throws SPWHttpsConnectionException
	 *             HTTPS通信に失敗した場合に発生します。
	 * @throws SPWException
	 *             APIエラーが発生した場合に通知されます。
	 */
	public boolean post( String connect_url, String param, String user_agent )
					throws SPWHttpsConnectionException, SPWException
	{
		SPWDebug.LogW(TAG, "Https開始 =====");
		SPWDebug.LogW(TAG, "url           : " + connect_url);
		SPWDebug.LogW(TAG, "param         : " + param);
		SPWDebug.LogW(TAG, "user_agent    : " + user_agent);

		HttpsURLConnection connection = createConnection(connect_url);
		// Returns postBase's verdict without reading the response body.
		boolean ret = postBase(connection, param, user_agent);

		connection.disconnect();
		SPWDebug.LogW(TAG, "Https終了 =====");
		return ret;
	}

	/**
	 * <p>
	 * URL先へPOST通信し、レスポンスをJSON形式で返します。
	 * </p>
	 * 
	 * @param connect_url
	 *            通信対象URL
	 * @param param
	 *            通信内容
	 * @param user_agent
	 *            User-Agent
	 * @return レスポンスをJSON形式で返します。通信失敗時やレスポンスが無い場合はnullを返します。
	 * @throws SPWHttpsConnectionException
	 *             HTTPS通信に失敗した場合、またはレスポンスがJSON形式でない場合に発生します。
	 * @throws SPWException
	 *             APIエラーが発生した場合に通知されます。
	 */
	public JSONObject postJSON( String connect_url, String param, String user_agent )
					throws SPWHttpsConnectionException, SPWException
	{
		JSONObject ret = null;

		SPWDebug.LogW(TAG, "Https開始 =====");
		SPWDebug.LogW(TAG, "url           : " + connect_url);
		SPWDebug.LogW(TAG, "param         : " + param);
		SPWDebug.LogW(TAG, "user_agent    : " + user_agent);

		HttpsURLConnection connection = createConnection(connect_url);
		// The body is read only for a 200 or 206 reply; otherwise ret stays null, the same value
		// returned for an empty body.
		if( postBase(connection, param, user_agent) == true)
		{
			try
			{
				BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream responseArray = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int  length;
				// read returns -1 at end of stream; until then each chunk of up to 1024 bytes is
				// appended.
				while( ( length = inputStream.read( buff ) ) != -1)
				{
					if(length > 0)
					{
						responseArray.write( buff, 0, length );
					}
				}

				if( responseArray.size() > 0 )
				{
					// Decoded with the platform default charset; text that is not a JSON object
					// makes the constructor throw JSONException, reported as CODE_JSON.
					final String json_str = new String(responseArray.toByteArray());
					ret = new JSONObject(json_str);
				}
				else
				{
					SPWDebug.LogW(TAG, "not response data.");
				}
			}
			catch ( JSONException e )
			{
				SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
				exception.setInfo(SPWHttpsConnectionException.CODE_JSON, SPWDebug.GetFileLine(3), e.getMessage());
				throw exception;
			}
			catch( IOException e )
			{
				SPWHttpsConnectionException exception = new SPWHttpsConnectionException();
				exception.setInfo(SPWHttpsConnectionException.CODE_IO, SPWDebug.GetFileLine(3), e.getMessage());
				throw exception;
			}
		}

		connection.disconnect();
		SPWDebug.LogW(TAG, "Https終了 =====");

		return ret;
	}
}
