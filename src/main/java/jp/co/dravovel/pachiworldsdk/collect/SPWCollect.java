/*
 * Reports app start-up and the start and end of a download to the SDK server. Each public call
 * builds a form body from the APP_ID setting and, for downloads, the session key, then posts it on
 * the calling thread to the server URL plus the API path. The listener then hears onSuccess with
 * the reply's "skey" field, or onFailure with an error code.
 */
package jp.co.dravovel.pachiworldsdk.collect;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnection;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnectionException;

/**
 * 起動、OBBダウンロード開始/終了をサーバーへ送信する
 */
public class SPWCollect {
    static final String API_STARTUP = "collect/startup/";
    static final String API_DOWNLOAD_START = "collect/dlstart/";
    static final String API_DOWNLOAD_FINISH = "collect/dlend/";

    private String appID;

    public SPWCollect(Activity activity) {
        // Read once here, so every request made by this object sends the same app ID.
        appID = SPWProperties.getProperty("APP_ID");
    }

    //! 起動
    public void startUp(SPWCollectEventListener listener) {
        post(API_STARTUP, "app=" + appID, listener);
    }

    //! ダウンロード開始
    public void startDownload(String sessionKey, SPWCollectEventListener listener) {
        post(API_DOWNLOAD_START, "app=" + appID + "&skey=" + sessionKey, listener);
    }

    //! ダウンロード終了
    public void finishDownload(String sessionKey, SPWCollectEventListener listener) {
        post(API_DOWNLOAD_FINISH, "app=" + appID + "&skey=" + sessionKey, listener);
    }

    private void post(String api, String param, SPWCollectEventListener listener) {
        try {
            JSONObject jsonObj = new SPWHttpsConnection().postJSON(SPWCmnData.getServerURL() + api, param, null);
            // A null reply is turned into a JSON error so it shares the -101 failure with a reply
            // that lacks "skey".
            if (jsonObj == null) {
                throw new JSONException("no reply");
            }
            listener.onSuccess(jsonObj.getString("skey"));
        } catch (SPWHttpsConnectionException e) {
            // Connection failures pass on the connection's own error code.
            listener.onFailure(new SPWException(e.getErrCode()));
        } catch (JSONException e) {
            listener.onFailure(new SPWException(-101));
        } catch (SPWException e) {
            listener.onFailure(e);
        }
    }
}
