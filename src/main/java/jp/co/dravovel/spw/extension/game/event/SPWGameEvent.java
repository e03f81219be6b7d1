/*
 * Calls the in-game event endpoints over HTTP and reports each outcome to the listener the caller
 * supplies. The base address is fixed when the class loads, from the SERVER_ID property. checkDate
 * or putScore then builds a form-style body, sends it synchronously through the connection the
 * constructor made, and parses the JSON reply into a string map. Both methods block the calling
 * thread for the request plus a one-second pause. Both report -102 for a transport failure and
 * -101 for a reply that cannot be parsed or lacks a key, and the constructor must run before
 * either of them.
 */
package jp.co.dravovel.spw.extension.game.event;

import android.app.Activity;

import java.util.HashMap;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.fanction.net.HttpConection;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.extension.SPWConectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWGameEvent
{
    // サーバーIDごとにステージングへ接続するか
    static boolean[] Debug = { false, true, true };

    static final String TAG = "SPWGameEvent";

    /**
     * Must parse as 0, 1 or 2 to index Debug; any other number, or a non-numeric value, makes
     * class initialization throw.
     */
    static int server_id = Integer.parseInt(SPWProperties.getProperty("SERVER_ID"));

    // 本番
    static final String PROFUCT = "https://api.vendor.example/spsp/api/app";
    // ステージング
    static final String STAGING = "https://staging.vendor.example/sp/api/app";
    /**
     * Relies on Debug and server_id being initialized above it in textual order; SERVER_ID 0
     * selects production, while 1 or 2 select staging.
     */
    static final String API_URL = Debug[server_id] ? STAGING : PROFUCT;
    static final String API_CHECK_DATE = "/checkDate";  // ゲーム内イベント期間を確認する
    static final String API_PUTGAMESCORE = "/insertBall";   // ゲーム内イベントのスコア送信

    private static Activity m_activity = null;
    /**
     * Holds the listener of the most recent checkDate or putScore call.
     */
    private static SPWConectionListener m_listener = null;
    private static HttpConection m_conection = null;


    /**
     * コンストラクタ
     */
    public SPWGameEvent(Activity _context)
    {
        // Static, so each construction replaces the activity and connection used through every
        // instance.
        m_activity = _context;
        m_conection = new HttpConection(m_activity);
    }

    // ------------------------------------------------
    /**
     * ゲーム内イベントの期間を確認する
     */
    // ------------------------------------------------
    public void checkDate(String skey, SPWConectionListener Listener)
    {
        String api = API_URL + API_CHECK_DATE;
        // Body with a single skey field, sent as bytes in the platform default charset.
        String tmp = "skey=" + skey;

        m_listener = Listener;

        SPWDebug.LogW(TAG, "イベント期間をチェックする");
        SPWDebug.LogW(TAG, "skey     : " + skey);
        // The status is read from the static HttpConection.dravovel_ret after the call, so it
        // reflects the latest request made through that class.
        byte[] da = m_conection.start(api, tmp.getBytes());
        Trace.d("m_conection.dravovel_ret = " + HttpConection.dravovel_ret);
        Trace.d("da = " + da);

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        { // スレッドが割り込みされた時の処理
        }

        // A nonzero status or a null result both count as transport failure and end the call with
        // -102 before any parsing.
        if (HttpConection.dravovel_ret != 0 || da == null)
        {
            SPWDebug.LogW(TAG, "イベント確認 失敗");
            m_listener.onFailure(-102);
            return;
        }

        String data = new String(da);
        SPWDebug.LogW(TAG, "JSON data = " + data);

        try
        {
            JSONObject json = new JSONObject(data);
            // getString throws JSONException when date is absent, which is reported as -101
            // instead of an empty map.
            String _date = json.getString("date");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("date", _date);

            SPWDebug.LogW(TAG, "イベント確認 成功");
            m_listener.onSuccess(params);
        }
        catch (JSONException e)
        {
            SPWDebug.LogW(TAG, "イベント確認 失敗 JSON err = " + e.toString());
            m_listener.onFailure(-101);
        }
    }

    // ------------------------------------------------
    /**
     * ゲーム内イベントのスコアを送信する
     */
    // ------------------------------------------------
    public void putScore(String skey, int dedama, int region, SPWConectionListener Listener)
    {
        String api = API_URL + API_PUTGAMESCORE;
        // With skey abc, dedama 500 and region 13 this gives skey=abc&dedama=500&region=13.
        String tmp = "skey=" + skey
                + "&dedama=" + dedama
                + "&region=" + region;

        m_listener = Listener;

        SPWDebug.LogW(TAG, "ゲーム内イベントのスコア送信");
        SPWDebug.LogW(TAG, "skey     : " + skey);
        SPWDebug.LogW(TAG, "dedama   : " + dedama);
        SPWDebug.LogW(TAG, "region   : " + region);
        byte[] da = m_conection.start(api, tmp.getBytes());
        Trace.d("m_conection.dravovel_ret = " + HttpConection.dravovel_ret);
        Trace.d("da = " + da);

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        { // スレッドが割り込みされた時の処理
        }

        if (HttpConection.dravovel_ret != 0 || da == null)
        {
            SPWDebug.LogW(TAG, "スコア送信 失敗");
            m_listener.onFailure(-102);
            return;
        }

        String data = new String(da);
        SPWDebug.LogW(TAG, "JSON data = " + data);

        try
        {
            JSONObject json = new JSONObject(data);
            // All four keys are required; a missing one throws before onSuccess, so the listener
            // gets either the full map or -101.
            String _skey = json.getString("skey");
            String _usid = json.getString("usid");
            String _region = json.getString("region");
            String _dedama = json.getString("dedama");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("skey", _skey);
            params.put("usid", _usid);
            params.put("region", _region);
            params.put("dedama", _dedama);

            SPWDebug.LogW(TAG, "スコア送信 成功 = " + params);
            m_listener.onSuccess(params);
        }
        catch (JSONException e)
        {
            SPWDebug.LogW(TAG, "スコア送信 失敗 JSON err = " + e.toString());
            m_listener.onFailure(-101);
        }
    }
}
