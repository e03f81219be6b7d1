/*
 * Sends mission data to the game server and turns the JSON replies into SPWMissionResultData. Each
 * public call builds a form body that starts with the session key. It posts that body with
 * SPWHttpsConnection.postJSON to the server URL plus an endpoint, then reports through the given
 * listener inside the same call. Connection errors, and JSON that lacks an expected key, go to
 * onFailure; a parsed reply goes to onSuccess. Progress is logged only through SPWDebug.LogW,
 * which prints only when the DEBUG property is true, and the session key is never written to the
 * log.
 */
package jp.co.dravovel.pachiworldsdk.mission;

import java.util.ArrayList;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnection;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnectionException;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPWMission {
    /**
     * Endpoint paths are appended directly to SPWCmnData.getServerURL(), with no separator added.
     */
    static final String API_PUTMISSION = "putmission/";
    static final String API_CLEARMISSION = "clearmiss/";
    static final String API_GETMISSION = "listmiss/";

    static final String TAG = "MISSION";

    //! レスポンスデータ作成(mission)
    private SPWMissionResultData createResultData(JSONObject data) throws JSONException {
        SPWMissionResultData ret = new SPWMissionResultData();
        // getString throws JSONException when a key is missing, and the callers turn that into
        // onFailure.
        ret.skey = data.getString("skey");
        ret.date = data.getString("when");
        // Each entry under satisfies becomes one SPWMissionData with date, id, mime, name and info
        // filled; an empty array gives an empty missions list.
        JSONArray satisfies = data.getJSONArray("satisfies");
        for( int i=0 ; i<satisfies.length() ; ++i ) {
            JSONObject item = satisfies.getJSONObject(i);
            SPWMissionData mission = new SPWMissionData();
            mission.date = item.getString("when");
            mission.id = item.getString("itid");
            mission.mime = item.getString("mime");
            mission.name = item.getString("name");
            mission.info = item.getString("info");
            ret.missions.add(mission);
        }
        return ret;
    }

    //! レスポンスデータ作成(clear)
    private SPWMissionResultData createClearData(JSONObject data) throws JSONException {
        // Only the session key is read; date stays null and missions stays empty.
        SPWMissionResultData ret = new SPWMissionResultData();
        ret.skey = data.getString("skey");
        return ret;
    }

    //! レスポンスデータ作成(get)
    private SPWMissionResultData createGetData(JSONObject data) throws JSONException {
        SPWMissionResultData ret = new SPWMissionResultData();
        ret.skey = data.getString("skey");
        // These entries carry only when and msid, so name, mime and info stay null, and the
        // top-level date is not read.
        JSONArray satisfies = data.getJSONArray("missions");
        for( int i=0 ; i<satisfies.length() ; ++i ) {
            JSONObject item = satisfies.getJSONObject(i);
            SPWMissionData mission = new SPWMissionData();
            mission.date = item.getString("when");
            mission.id = item.getString("msid");
            ret.missions.add(mission);
        }
        return ret;
    }

    //! ミッション送信
    /**
     * @param skey セッションキー
     * @param user_agent ユーザエージェント
     * @param mission_list ミッションリスト
     * @param listener リスナ
     */
    public void putMission(String skey, String user_agent, ArrayList<Integer> mission_list, SPWMissionListener listener) {
        String api = SPWCmnData.getServerURL() + API_PUTMISSION;
        JSONObject data = null;
        SPWHttpsConnection connect = new SPWHttpsConnection();

        String param = "";
        String missions = "";
        // Ids are joined with single spaces, so [3, 7, 12] gives "3 7 12"; an empty list sends an
        // empty missions value.
        for( Integer id : mission_list ) {
            if( missions == "" ) {
                missions += id;
            } else {
                missions += " " + id;
            }
        }

        SPWDebug.LogW(TAG, "ミッション送信開始");
        SPWDebug.LogW(TAG, "api      : " + api);
        // セッションキーはログに出さない
        SPWDebug.LogW(TAG, "skey     : ****");
        SPWDebug.LogW(TAG, "missions : " + missions);

        //
        // パラメータ作成
        //
        param = "skey=" + skey;
        // The body becomes skey=<key>&missions=<ids>, with both values inserted as they are.
        param += "&missions=" + missions;
        try {
            data = connect.postJSON(api, param, user_agent);
        } catch (SPWException e) {
            listener.onFailure(e);
        } catch (SPWHttpsConnectionException e) {
            // Connection errors are printed and then reported; an SPWException is reported without
            // printing.
            e.print();
            listener.onFailure(e);
        }
        // After a caught exception data is still null, so only the log line follows; if postJSON
        // returns null without throwing, neither callback runs.
        if( data != null ) {
            try {
                // A JSONException while building the result goes to onFailure instead, so each
                // call fires at most one callback.
                listener.onSuccess(createResultData(data));
            } catch (JSONException e) {
                listener.onFailure(e);
            }
        }
        else {
            SPWDebug.LogW(TAG, "data is null.");
        }
        SPWDebug.LogW(TAG, "ミッション送信終了");
    }

    //! ミッション達成状態クリア
    /**
     * @param skey セッションキー
     * @param user_agent ユーザエージェント
     * @param listener リスナ
     */
    public void clear(String skey, String user_agent, SPWMissionListener listener) {
        String api = SPWCmnData.getServerURL() + API_CLEARMISSION;
        JSONObject data = null;
        SPWHttpsConnection connect = new SPWHttpsConnection();

        String param = "";

        SPWDebug.LogW(TAG, "ミッション達成状態クリア開始");
        SPWDebug.LogW(TAG, "api      : " + api);
        // セッションキーはログに出さない
        SPWDebug.LogW(TAG, "skey     : ****");

        //
        // パラメータ作成
        //
        param = "skey=" + skey;
        try {
            // Same flow as putMission but only the session key is sent; on success the result
            // carries just the skey read from the reply.
            data = connect.postJSON(api, param, user_agent);
        } catch (SPWException e) {
            listener.onFailure(e);
        } catch (SPWHttpsConnectionException e) {
            e.print();
            listener.onFailure(e);
        }
        if( data != null ) {
            try {
                listener.onSuccess(createClearData(data));
            } catch (JSONException e) {
                listener.onFailure(e);
            }
        }
        else {
            SPWDebug.LogW(TAG, "data is null.");
        }
        SPWDebug.LogW(TAG, "ミッション達成状態クリア終了");
    }

    //! ミッション取得
    /**
     * @param skey セッションキー
     * @param user_agent ユーザエージェント
     * @param listener リスナ
     */
    public void getClearedMission(String skey, String user_agent, SPWMissionListener listener) {
        String api = SPWCmnData.getServerURL() + API_GETMISSION;
        JSONObject data = null;
        SPWHttpsConnection connect = new SPWHttpsConnection();

        String param = "";

        SPWDebug.LogW(TAG, "ミッション取得開始");
        SPWDebug.LogW(TAG, "api      : " + api);
        // セッションキーはログに出さない
        SPWDebug.LogW(TAG, "skey     : ****");

        //
        // パラメータ作成
        //
        param = "skey=" + skey;
        try {
            // Same flow again; the reply's missions array is parsed by createGetData.
            data = connect.postJSON(api, param, user_agent);
        } catch (SPWException e) {
            listener.onFailure(e);
        } catch (SPWHttpsConnectionException e) {
            e.print();
            listener.onFailure(e);
        }
        if( data != null ) {
            try {
                listener.onSuccess(createGetData(data));
            } catch (JSONException e) {
                listener.onFailure(e);
            }
        }
        else {
            SPWDebug.LogW(TAG, "data is null.");
        }
        SPWDebug.LogW(TAG, "ミッション取得終了");
    }

}
