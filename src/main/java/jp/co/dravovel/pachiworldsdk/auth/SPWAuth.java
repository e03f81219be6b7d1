/*
 * Builds requests to the server address from SPWCmnData.getServerURL(). login opens the auth page
 * through SPWWebViewManager using the app ID read once in the constructor, and turns the reply map
 * into SPWAuthData for the listener. logout posts the session key and only prints failures.
 * getUserProf posts the session key and reads the JSON reply on the calling thread, so its
 * listener fires before the method returns.
 */
package jp.co.dravovel.pachiworldsdk.auth;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.common.SPWWebViewManager;
import jp.co.dravovel.pachiworldsdk.common.SPWWebViewManagerEventListener;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnection;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnectionException;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証情報取得
 *
 */
public class SPWAuth {

    private Activity m_activity;
    /**
     * One connection object, shared by logout and getUserProf.
     */
    private SPWHttpsConnection m_connection;
    private String appID = null;

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元アクティビティ
     */
    public SPWAuth(Activity activity) {
        Trace.d("SPWAuth　コンストラクタ");
        this.m_activity = activity;
        m_connection = new SPWHttpsConnection();
        // Read once per instance; later changes to the property do not reach an existing SPWAuth.
        appID = SPWProperties.getProperty("APP_ID");
        Trace.d("SPWAuth　コンストラクタ  appID  = " + appID);
    }

    /**
     * ログイン処理
     */
    public void login(SPWAuthEventListener listener) {
        String tmp = SPWCmnData.getServerURL();
        String m_url = tmp + "auth/" + appID + "/?_fa=";

        // Each login's result goes to the listener given with it, even if another login follows
        // before the callback fires.
        SPWWebViewManager.connect(m_activity, m_url,new SPWWebViewManagerEventListener() {

                    @Override
                    public void onSuccess(HashMap<String,String> ret) {
                    	SPWDebug.LogD("SPWAuth", "onSuccess: " + ret.get("URL") );
                    	Trace.d("SPWAuth", "onSuccess: " + ret.get("URL") );
                        // A missing or non-numeric LiveIn is a bad reply (-101); chargesType is
                        // always 1.
                        int live;
                        try {
                            live = Integer.parseInt(ret.get("LiveIn"));
                        } catch (NumberFormatException e) {
                            listener.onFailure(new SPWException(-101));
                            return;
                        }
                        // UserName and SessionKey are copied from the reply map as they are, so a
                        // missing key arrives as null rather than as a failure.
                        listener.onSuccess(new SPWAuthData(ret.get("UserName"), live, 1, ret.get("SessionKey")));
                    }

                    @Override
                    public void onFailure(SPWException e) {
                    	Log.d("SPWAuth", "onFailure" );
                    	Trace.d("SPWAuth", "onFailure" );
                        listener.onFailure(e);
                    }
                }
        );

    }

    /**
     * ログアウトする
     *
     * @param sessionKey セッションキー
     * @param userAgent ユーザーエージェント
     */
    public void logout(String sessionKey,String userAgent) {
        String tmp = SPWCmnData.getServerURL();
        String m_url = tmp + "logout/";
        Trace.d("SPWAuth logout");
        Trace.d("logout userAgent = " + userAgent);
        try {
            // The body is a single form field with the key appended unencoded, e.g. "skey=abc" for
            // key "abc".
            String data = "skey=" + sessionKey;
            // The reply is discarded and errors are only printed, so the caller never learns
            // whether the logout reached the server.
            m_connection.post(m_url, data,userAgent);
        } catch (SPWHttpsConnectionException e) {
            e.printStackTrace();
        } catch (SPWException e) {
            e.printStackTrace();
        }
    }

    /**
     * ユーザプロファイルを取得する
     *
     * @param sessionKey SessionKey
     */
    public void getUserProf(String sessionKey,String userAgent,SPWAuthEventListener listener) {
        Trace.d("SPWAuth getUserProf");
        String tmp = SPWCmnData.getServerURL();
        String m_url = tmp + "getuprof/";
        Trace.d("SPWAuth getUserProf userAgent = " + userAgent);
        try {
            String data = "skey=" + sessionKey;
            // Blocks the calling thread until the server answers.
            JSONObject jsonObj = m_connection.postJSON(m_url, data,userAgent);
            if (jsonObj == null) {
                throw new JSONException("no reply");
            }

            //現在保有しているライブ数（空文字の場合は0）
            int live = jsonObj.getString("liv").equals("") ? 0 : jsonObj.getInt("liv");

            //ニックネーム
            listener.onSuccess(new SPWAuthData(jsonObj.getString("nick"), live, 1, jsonObj.getString("skey")));


        } catch (SPWHttpsConnectionException e) {
        	// The transport error code is carried over into the SPWException the listener
        	// receives.
        	listener.onFailure(new SPWException(e.getErrCode()));
        } catch (JSONException e) {
        	// No reply, or a missing key or badly typed value in it, is reported as error code -101.
        	listener.onFailure(new SPWException(-101));
        } catch (SPWException e) {
        	// SPWException thrown by postJSON is handed to the listener unchanged.
        	listener.onFailure(e);
        } 
    }
}
