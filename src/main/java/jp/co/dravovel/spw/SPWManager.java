/*
 * Wraps the SDK's auth, store, mission, version, collect, advertisement and game-event objects
 * behind one polling-style API for the app. Every field is static and is filled by the
 * constructor, so an instance must be built before any other call, and a new instance replaces the
 * components for all callers. Network calls set httpStatus or webviewStatus to a waiting value and
 * return at once. The listener later writes a success value or an error code, which callers read
 * by polling. Most successful responses carry a new session key, which setSessionKey keeps in
 * memory and in the "userData" shared preferences.
 */
package jp.co.dravovel.spw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dravovel.fanction.AlertDialogManager;
import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.auth.SPWAuth;
import jp.co.dravovel.pachiworldsdk.auth.SPWAuthData;
import jp.co.dravovel.pachiworldsdk.auth.SPWAuthEventListener;
import jp.co.dravovel.pachiworldsdk.collect.SPWCollect;
import jp.co.dravovel.pachiworldsdk.collect.SPWCollectEventListener;
import jp.co.dravovel.pachiworldsdk.common.SPWConsts;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.net.SPWNetMisc;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.pachiworldsdk.mission.SPWMission;
import jp.co.dravovel.pachiworldsdk.mission.SPWMissionListener;
import jp.co.dravovel.pachiworldsdk.mission.SPWMissionResultData;
import jp.co.dravovel.pachiworldsdk.store.SPWItemData;
import jp.co.dravovel.pachiworldsdk.store.SPWItemEventListener;
import jp.co.dravovel.pachiworldsdk.store.SPWItemInfo;
import jp.co.dravovel.pachiworldsdk.store.SPWPaymentEventListener;
import jp.co.dravovel.pachiworldsdk.store.SPWReceiptData;
import jp.co.dravovel.pachiworldsdk.store.SPWStore;
import jp.co.dravovel.pachiworldsdk.version.SPWVersionResultData;
import jp.co.dravovel.pachiworldsdk.version.SPWVersionUp;
import jp.co.dravovel.spw.extension.SPWConectionListener;
import jp.co.dravovel.spw.extension.advertisement.SPWAdvertisement;
import jp.co.dravovel.spw.extension.game.event.SPWGameEvent;

import net.arnx.jsonic.JSON;

public class SPWManager
{
    public final static boolean kSHOW_LOG = false;
    public final static String kTAG = "SPWManager";

    /**
     * Activity passed to the constructor; used as the Context for preferences, toasts, the dialog
     * and starting the update intent.
     */
    private static Activity m_activity = null;
    private static SPWAuth m_auth = null;
    private static SPWStore m_store = null;
    private static SPWMission m_mission = null;
    private static SPWVersionUp m_version = null;
    private static SPWCollect m_collect = null;
    /**
     * Set only by a successful checkServerVersionUp; resultVersionUp and gotoVersionUpPage
     * dereference it without a null check.
     */
    private static SPWVersionResultData version_up_info = null;
    private static AlertDialogManager dialog = null;
    private static SPWFileManager m_fileManager = null;
    private static SPWGameEvent m_gameEvent = null;
    /**
     * True only after a checkGameEvent response had date equal to 1; reset to false at the start
     * of each check.
     */
    private static boolean mIsGameEvent = false;
    private static SPWAdvertisement m_advertisement = null;
    /**
     * Image name from the last successful getADResourceName; null until then.
     */
    private static String adResourceName = null;

    /**
     * Shape of the profile JSON: JSON.encode turns an instance into an object with nick and liv
     * fields. As a non-static inner class it is created from instance code, such as the listeners
     * in getUserProf and login.
     */
    public class Profile
    {
        public String nick;
        public int liv;

        public Profile(String _nick, int _liv)
        {
            nick = _nick;
            liv = _liv;
        }
    }

    //クリア状況ID、日付
    class MissionData
    {
        /**
         * Both fields are strings; getClearedMission fills id from the stored integer and sets
         * date to "0".
         */
        public String id;
        public String date;
    }

    //試行クリア状況結果
    class ResultData
    {
        /**
         * getClearedMission appends entries here, then encodes only this list to JSON.
         */
        public ArrayList<MissionData> missions = new ArrayList<MissionData>();
    }

    /**
     * JSON built by the last successful login or getUserProf; null before either succeeds, and a
     * later failure does not clear it.
     */
    private static String userProfileJson;
    /**
     * JSON built by getClearedMission or dbg_getClearedMission; null until one of them runs.
     */
    private static String missionListJson;

    /**
     * An empty string means no session: getUserProf checks for it and fails with -3 without
     * sending a request.
     */
    private static String sessionKey = "";
    private static String userAgent = "";

    /**
     * chargesType is taken at login, or by getUserProf when asked to overwrite it.
     * currentChargesType follows every profile fetch and drops to 0 on failure.
     */
    private static int chargesType = 0;
    private static int currentChargesType = 0;

    /**
     * Never changed in the shown code, so getUserProf always copies the charges type from the
     * response.
     */
    private static boolean enable_to_get_charges_type = true;

    private static boolean isLogin = false;

    /**
     * Mission IDs queued by addMission and sent by putMission.
     */
    private static ArrayList<Integer> missionList = null;

    /**
     * Shared by every request except login and buyItem, so it reflects only the most recently
     * started one; a later call overwrites the result of an earlier call still in flight.
     */
    private static int httpStatus = SPWConsts.Status.WAIT;

    /**
     * Status for login and buyItem, polled separately from httpStatus.
     */
    private static int webviewStatus = SPWConsts.Status.WAIT;

    /**
     * Mirrors the number kept in external storage by saveTrialStartCount and loadTrialStartCount.
     */
    private static int trialStartCount = 0;

    /**
     * Polling point for every httpStatus-based call; resultVersionUp also reads it.
     */
    public int getHttpStatus()
    {
        return httpStatus;
    }

    public int getWebviewStatus()
    {
        return webviewStatus;
    }

    /**
     * Codes returned by resultVersionUp; -1 there means the result is not known yet.
     */
    private static class UPDValue
    {
        final static int START_APPLICATION = 0;
        final static int UPDATE = 1;
        final static int FORCE_UPDATE = 2;
        final static int UPDATE_ERROR = 3;
    }

    /**
     * SPWNetMisc gets the context before the SDK objects are built. The user agent and session key
     * are restored from preferences, so a session survives an app restart. The trial start count
     * is then read from storage.
     */
    public SPWManager(Activity activity)
    {
        Trace.d("----------- PachiWorldSDK start -----------");

        m_activity = activity;

        SPWNetMisc.setContext(m_activity);

        m_auth = new SPWAuth(m_activity);
        m_store = new SPWStore(m_activity);
        m_mission = new SPWMission();
        m_version = new SPWVersionUp();
        m_collect = new SPWCollect(m_activity);
        missionList = new ArrayList<Integer>();
        dialog = new AlertDialogManager(m_activity);
        m_fileManager = new SPWFileManager(m_activity);
        m_gameEvent = new SPWGameEvent(m_activity);
        m_advertisement = new SPWAdvertisement(m_activity);

        //レジューム前のセッションキー
        Trace.d("セッションキーの取得");
        loadUserAgent();
        loadSessionKey();
        // Logs only whether a key exists, not the key itself.
        Trace.d("skey loaded = " + !"".equals(getSessionKey()));
        Trace.d("getUserAgentString = " + getUserAgentString());

        loadTrialStartCount();

        Trace.d("----------- PachiWorldSDK end -----------");
    }

    //ユーザーエージェントの設定
    public void setUserAgentString(String userAgentString)
    {
        // The agent is sent with most requests. It is persisted with commit, which writes
        // synchronously, so the next constructor reads it back.
        userAgent = userAgentString;
        saveUserAgent();
    }

    //ユーザーエージェントの取得
    public String getUserAgentString()
    {
        return userAgent;
    }

    //ユーザーエージェントを保持
    private void saveUserAgent()
    {
        SharedPreferences prefs = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("USER_AGENT", userAgent);
        edit.commit();
    }

    //ユーザーエージェントを読み込み&取得
    private String loadUserAgent()
    {
        // A missing entry yields an empty string.
        SharedPreferences prefs = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
        userAgent = prefs.getString("USER_AGENT", "");
        return userAgent;
    }

    /**
     * Synchronous connectivity check delegated to SPWNetMisc, which the constructor gave the
     * activity as its context.
     */
    public boolean isConnect()
    {
        Trace.d("PachiWorldSDK　call isConnect");
        Trace.d("isConnect 電波状態 = " + SPWNetMisc.isConnect());

        return SPWNetMisc.isConnect();
    }

    /**
     * Unlike the other collect calls, this sends no session key, and the skey passed to onSuccess
     * is not stored. A null exception in onFailure becomes -102, the value every null-exception
     * branch in this class uses.
     */
    public void startUp()
    {
        Trace.d("PachiWorldSDK　call startUp");
        httpStatus = SPWConsts.Status.WAIT;

        m_collect.startUp(new SPWCollectEventListener(){

            @Override
            public void onSuccess(String skey)
            {
                Trace.d("PachiWorldSDK　startUp - onSuccess");
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null) {
                    Trace.d("PachiWorldSDK　startUp - onFailure getErrorCode = " + exceptionResult.getErrorCode());
                    httpStatus = exceptionResult.getErrorCode();
                }else{
                    Trace.d("PachiWorldSDK　startUp - onFailure UNEXPECTED_ERROR");
                    httpStatus = -102;
                }
            }
        });
    }

    /**
     * Same status pattern as startUp, but it passes the current session key. The returned skey is
     * not saved, so the stored key stays as it was.
     */
    public void startDownload()
    {
        Trace.d("PachiWorldSDK　call startDownload");
        httpStatus = SPWConsts.Status.WAIT;
        m_collect.startDownload(sessionKey, new SPWCollectEventListener(){

            @Override
            public void onSuccess(String skey)
            {
                Trace.d("PachiWorldSDK startDownload - onSuccess");
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null) {
                    Trace.d("PachiWorldSDK startDownload - onFailure getErrorCode = " + exceptionResult.getErrorCode());
                    httpStatus = exceptionResult.getErrorCode();
                }else{
                    Trace.d("PachiWorldSDK startDownload - onFailure UNEXPECTED_ERROR");
                    httpStatus = -102;
                }
            }
        });
    }

    /**
     * Sends the same session key as startDownload and, like it, changes only httpStatus, leaving
     * the key and login state alone.
     */
    public void finishDownload()
    {
        Trace.d("PachiWorldSDK　call finishDownload");
        httpStatus = SPWConsts.Status.WAIT;
        m_collect.finishDownload(sessionKey, new SPWCollectEventListener(){

            @Override
            public void onSuccess(String skey)
            {
                Trace.d("PachiWorldSDK finishDownload - onSuccess");
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null) {
                    Trace.d("PachiWorldSDK finishDownload - onFailure getErrorCode = " + exceptionResult.getErrorCode());
                    httpStatus = exceptionResult.getErrorCode();
                }else{
                    Trace.d("PachiWorldSDK finishDownload - onFailure UNEXPECTED_ERROR");
                    httpStatus = -102;
                }
            }
        });
    }

    //登録されているユーザのプロファイルを取得
    public void getUserProf(boolean overwriteChargesType)
    {
        // With no stored session key, it marks the user logged out and sets httpStatus to -3 at
        // once, with no request. Otherwise a success rotates the key, rebuilds userProfileJson and
        // sets the login flag. For example, overwriteChargesType false keeps chargesType from
        // login and refreshes only currentChargesType, while true updates both. On failure
        // currentChargesType drops to 0 but chargesType is kept.
        Trace.d("PachiWorldSDK　call getUserProf");
        httpStatus = SPWConsts.Status.WAIT;
        // Copied to a final local so the anonymous listener can read it.
        final boolean flag = overwriteChargesType;

        if("".equals(sessionKey))
        {
            setIsLogin(false);
            httpStatus = -3;
        }
        else
        {
            m_auth.getUserProf(sessionKey, userAgent, new SPWAuthEventListener(){
                @Override
                public void onSuccess(SPWAuthData auth)
                {
                    setSessionKey(auth.sessionKey);

                    Profile data = new Profile(auth.userName, auth.live);
                    userProfileJson = JSON.encode(data);

                    Trace.d("PachiWorldSDK　getUserProf - onSuccess userProfileJson : " + userProfileJson);

                    if(enable_to_get_charges_type)
                    {
                        if(flag)
                        {
                            setChargesType(auth.chargesType);
                        }
                        setCurrentChargesType(auth.chargesType);
                    }
                    setIsLogin(true);
                    httpStatus = SPWConsts.Status.SUCCESS;
                }

                @Override
                public void onFailure(SPWException exceptionResult)
                {
                    setCurrentChargesType(0);
                    setIsLogin(false);
                    if(exceptionResult != null) {
                        Trace.d("PachiWorldSDK　getUserProf - onFailure getErrorCode : " + exceptionResult.getErrorCode());
                        httpStatus = exceptionResult.getErrorCode();
                    }else{
                        Trace.d("PachiWorldSDK　getUserProf - onFailure UNEXPECTED_ERROR");
                        httpStatus = -102;
                    }
                }
            });
        }
    }

    public String getUserProfileJson()
    {
        return userProfileJson;
    }
    ////////////////////////////////////////////////////////////////////

    //ログイン
    public void login()
    {
        // Uses webviewStatus rather than httpStatus and needs no stored session key. Success
        // overwrites both charges types. Failure zeroes both and clears the login flag, unlike a
        // getUserProf failure, which keeps chargesType.
        Trace.d("PachiWorldSDK　call login");
        webviewStatus = SPWConsts.Status.WAIT;
        m_auth.login(new SPWAuthEventListener(){
            @Override
            public void onSuccess(SPWAuthData auth)
            {
                setSessionKey(auth.sessionKey);

                Profile data = new Profile(auth.userName, auth.live);
                userProfileJson = JSON.encode(data);

                Trace.d("PachiWorldSDK　login - onSuccess userProfileJson : " + userProfileJson);

                setChargesType(auth.chargesType);
                setCurrentChargesType(auth.chargesType);
                setIsLogin(true);
                webviewStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                setChargesType(0);
                setCurrentChargesType(0);
                setIsLogin(false);
                if(exceptionResult != null) {
                    Trace.d("PachiWorldSDK　login - onFailure getErrorCode : " + exceptionResult.getErrorCode());
                    webviewStatus = exceptionResult.getErrorCode();
                }else{
                    Trace.d("PachiWorldSDK　login - onFailure : UNEXPECTED_ERROR");
                    webviewStatus = -102;
                }
            }
        });
    }

    //ログアウト
    public void logout()
    {
        // Fire-and-forget: there is no listener and no status change. The in-memory and stored
        // session key, isLogin and the charges types keep their values; removeSessionKey is a
        // separate call.
        Trace.d("PachiWorldSDK　call logout");
        m_auth.logout(sessionKey, userAgent);
    }

    ////////////////////////////////////////////////////////////////////

    public boolean getIsLogin()
    {
        return isLogin;
    }

    public void setIsLogin(boolean flg)
    {
        isLogin = flg;
    }

    public int getChargesType()
    {
        return chargesType;
    }

    public void setChargesType(int type)
    {
        chargesType = type;
    }

    public int getCurrentChargesType()
    {
        return currentChargesType;
    }

    public void setCurrentChargesType(int type)
    {
        currentChargesType = type;
    }

    //////////////////試行済オブジェクト///////////////////////////
    //スコアの送信
    public void putScore(int[] mission)
    {
        // A null array counts as empty, yet putMission still runs and sends whatever addMission
        // queued earlier. Example: addMission(5) then putScore(new int[]{2, 2}) sends 5, 2, 2,
        // because duplicates are not removed.
        Trace.d("PachiWorldSDK putScore");

        //種目の登録
        if(mission == null)
        {
            mission = new int[0];
        }
        Trace.d("PachiWorldSDK missions len = " + mission.length);

        //試行済み種目を一括
        for(int i=0; i < mission.length; i++)
        {
            addMission(mission[i]);
        }
        putMission();
    }

    public void addMission(int missionID)
    {
        Trace.d("PachiWorldSDK addMission = " + missionID);
        missionList.add(missionID);
    }

    //試行済種目
    public void putMission()
    {
        // missionList is passed to the request and cleared as soon as this method returns, before
        // the response arrives. On success the returned skey is stored before missionList goes to
        // the file manager. The listener receives a plain Exception, so every failure maps to
        // -102.
        httpStatus = SPWConsts.Status.WAIT;
        m_mission.putMission(sessionKey, userAgent, missionList, new SPWMissionListener(){
            @Override
            public void onSuccess(SPWMissionResultData mission)
            {
                setSessionKey(mission.skey);
                m_fileManager.save(missionList);
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(Exception e)
            {
                httpStatus = -102;
            }
        });
        missionList.clear();
    }

    //試行クリア状況
    public void listMiss()
    {
        // Reads the locally saved list, not the server; dbg_getClearedMission is the server-backed
        // variant.
        Trace.d("PachiWorldSDK listMiss");
        getClearedMission();
    }

    /**
     * Runs synchronously despite the status updates: httpStatus goes to WAIT and then SUCCESS
     * before returning, so pollers see success at once. Entries equal to -1 are skipped. Example:
     * a stored list of 3, -1, 7 yields two missions, ids "3" and "7", each with date "0".
     */
    public void getClearedMission()
    {
        httpStatus = SPWConsts.Status.WAIT;

        List<Integer> myList = m_fileManager.load();
        ResultData ret = new ResultData();

        Trace.d("PachiWorldSDK listMiss.Response my data len : " + myList.size());
        Trace.d("PachiWorldSDK listMiss.Response my data : " + myList);

        for (int i=0; i <myList.size(); i++)
        {
            if (myList.get(i) != -1)
            {
                MissionData mission = new MissionData();
                mission.id = String.valueOf(myList.get(i));
                mission.date = "0";
                ret.missions.add(mission);
            }
        }

        missionListJson = JSON.encode(ret.missions);
        Trace.d("PachiWorldSDK listMiss.Response json : " + missionListJson);

        httpStatus = SPWConsts.Status.SUCCESS;
    }

    //試行クリア状況
    public void dbg_getClearedMission()
    {
        // Asks the server for cleared missions and encodes data.missions as returned, replacing
        // any locally built missionListJson; failures map to -102.
        httpStatus = SPWConsts.Status.WAIT;
        m_mission.getClearedMission(sessionKey, userAgent, new SPWMissionListener(){
            @Override
            public void onSuccess(SPWMissionResultData data)
            {
                setSessionKey(data.skey);
                missionListJson = JSON.encode(data.missions);
                Trace.d("PachiWorldSDK listMiss.Response : " + missionListJson);
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(Exception e)
            {
                httpStatus = -102;
            }
        });
    }

    //試行クリア状況の消去
    public void dbg_erasureMission()
    {
        // Clears the missions on the server. Only after that succeeds does it erase the local file
        // through m_fileManager, so a failed request leaves local data in place.
        httpStatus = SPWConsts.Status.WAIT;
        m_mission.clear(sessionKey, userAgent, new SPWMissionListener(){
            @Override
            public void onSuccess(SPWMissionResultData data)
            {
                setSessionKey(data.skey);

                m_fileManager.erasure();
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(Exception e)
            {
                httpStatus = -102;
            }
        });
    }

    public String getListMissJson()
    {
        return missionListJson;
    }
    ////////////////////////////////////////////////////////////////////


    //アップデート
    public int resultVersionUp()
    {
        // Polled after checkServerVersionUp; its log text says to call it until the result is
        // known. SUCCESS maps to FORCE_UPDATE, UPDATE or START_APPLICATION from version_up_info.
        // -100, or any status that SPWConsts.Status.isError accepts, maps to UPDATE_ERROR, and any
        // other status returns -1. Example: a response flagged as an update but not a forced one
        // returns 1.
        int ret = -1;
        int result = getHttpStatus();
        Trace.d("call resultVersionUp 結果が分かるまで呼び出す result = " + result );
        //電波あり
        if(result == SPWConsts.Status.SUCCESS)
        {
            SPWVersionResultData info = getVersionUpInfo();

            //テストサーバ
            if (SPWDebug.IsTestSever())
                ShowToast("ステージング:サーバver = " + info.getServerVersion());

            if(info.IsUpdate())
            {
                if (info.IsForceUpdate())
                {
                    ret = UPDValue.FORCE_UPDATE;
                }
                else {
                    ret = UPDValue.UPDATE;
                }
            }
            else
            {
                ret = UPDValue.START_APPLICATION;
            }
        }
        else if(result == -100)
        {
            ret = UPDValue.UPDATE_ERROR;
        }
        //その他エラー
        else if (SPWConsts.Status.isError(result))
        {
            ret = UPDValue.UPDATE_ERROR;
        }
        return ret;
    }

    //アップデート
    public void checkServerVersionUp(String version)
    {
        // Unlike the other calls, this runs getVersionUpData on the calling thread, so httpStatus
        // is settled when it returns. A thrown SPWException stores its code. A response with an
        // empty session key gives -3 and keeps the previous version_up_info; otherwise the info
        // and the new key are stored.
        httpStatus = SPWConsts.Status.WAIT;
        Trace.d("checkServerVersionUp getVersionUpData");

        SPWVersionResultData ret;
        try
        {
            ret = m_version.getVersionUpData(sessionKey, userAgent, version);
        }
        catch(SPWException e)
        {
            httpStatus = e.getErrorCode();
            return;
        }

        if(ret.getSessionKey().equals(""))
        {
            httpStatus = -3;

        }
        else
        {
            version_up_info = ret;
            Trace.d("version_up_info = " + version_up_info);
            setSessionKey(ret.getSessionKey());
            httpStatus = SPWConsts.Status.SUCCESS;
        }
    }

    public SPWVersionResultData getVersionUpInfo()
    {
        return version_up_info;
    }

    /**
     * Needs a prior successful checkServerVersionUp, since version_up_info is used directly. The
     * update URL opens through an ACTION_VIEW intent started from the activity.
     */
    public void gotoVersionUpPage()
    {
        Uri uri = Uri.parse(version_up_info.getUpdateURL());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        m_activity.startActivity(intent);
    }
    ////////////////////////////////////////////////////////////////////


    //決済
    public void buyItem(String itemID)
    {
        // Uses webviewStatus with a literal 0 before the call and 1 on success. Unlike the item
        // calls below, it sends no user agent.
        webviewStatus = 0;
        m_store.buyItem(itemID, sessionKey, new SPWPaymentEventListener(){
            @Override
            public void onSuccess(SPWReceiptData receipt)
            {
                setSessionKey(receipt.sessionKey);
                webviewStatus = 1;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null)
                    webviewStatus = exceptionResult.getErrorCode();
                else
                    webviewStatus = -102;
            }
        });
    }

    //使用アイテムの操作
    public void useItem(String itemID)
    {
        // m_store takes the session key first, then the item ID, the reverse of buyItem.
        // httpStatus is 0 while waiting and 1 on success, and the returned skey replaces the
        // stored key.
        httpStatus = 0;
        m_store.useItem(sessionKey, itemID, userAgent, new SPWItemEventListener(){
            @Override
            public void onSuccess(String skey)
            {
                setSessionKey(skey);
                httpStatus = 1;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null)
                    httpStatus = exceptionResult.getErrorCode();
                else
                    httpStatus = -102;
            }
        });
    }

    //使用アイテムの廃棄
    public void clearItem(String itemID)
    {
        // Same flow and status values as useItem, but through m_store.clearItem.
        httpStatus = 0;
        m_store.clearItem(sessionKey, itemID, userAgent, new SPWItemEventListener(){
            @Override
            public void onSuccess(String skey)
            {
                setSessionKey(skey);
                httpStatus = 1;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null)
                    httpStatus = exceptionResult.getErrorCode();
                else
                    httpStatus = -102;
            }
        });
    }
    //////////////////////////////////////////////

    //SDKのアイテムリストを更新
    public void updateItemList()
    {
        // Asks m_store to refresh its item list. getItemList reads m_store directly, so poll
        // httpStatus for 1 before reading.
        httpStatus = 0;

        m_store.updateItemList(sessionKey, userAgent, new SPWItemEventListener(){
            @Override
            public void onSuccess(String skey)
            {
                setSessionKey(skey);
                httpStatus = 1;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null)
                    httpStatus = exceptionResult.getErrorCode();
                else
                    httpStatus = -102;
            }
        });
    }

    /**
     * Counterpart of updateItemList for the list that getItemInfoList returns.
     */
    public void updateItemInfoList()
    {
        httpStatus = 0;

        m_store.updateItemInfoList(sessionKey, userAgent, new SPWItemEventListener(){
            @Override
            public void onSuccess(String skey)
            {
                setSessionKey(skey);
                httpStatus = 1;
            }

            @Override
            public void onFailure(SPWException exceptionResult)
            {
                if(exceptionResult != null)
                    httpStatus = exceptionResult.getErrorCode();
                else
                    httpStatus = -102;
            }
        });
    }

    //SDKのアイテムリストを取得
    public List<SPWItemData> getItemList()
    {
        List<SPWItemData> item_list = m_store.getItemList();
        return item_list;
    }

    public List<SPWItemInfo> getItemInfoList()
    {
        List<SPWItemInfo> item_info_list = m_store.getItemInfoList();
        return item_info_list;
    }
    ////////////////////////////////////////////////////////////////////////////////


    //セッションキーを保存
    private void setSessionKey(String skey)
    {
        // Every response that returns a key passes through here, keeping memory and preferences in
        // step. The write runs synchronously on the calling thread.
        sessionKey = skey;
        saveSessionKey();
    }

    //セッションキーを保持
    private void saveSessionKey()
    {
        SharedPreferences prefs = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("SESSION_KEY", sessionKey);
        edit.commit();
    }

    /**
     * Deletes only the stored copy; sessionKey in memory keeps its value. A later loadSessionKey
     * then reads the empty default, and getUserProf fails with -3.
     */
    public void removeSessionKey()
    {
        SharedPreferences prefs = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.remove("SESSION_KEY");
        edit.commit();
    }

    //セッションキーを読み込み&取得
    public String loadSessionKey()
    {
        // A missing entry yields "", the no-session marker that getUserProf checks for.
        SharedPreferences prefs = m_activity.getSharedPreferences("userData", Context.MODE_PRIVATE);
        sessionKey = prefs.getString("SESSION_KEY", "");
        return sessionKey;
    }

    //セッションキーを取得
    public String getSessionKey()
    {
        return sessionKey;
    }

    ////////////////////////////////////////////////////////////////////

    public void ShowToast(final String message)
    {
        // Toasts must be shown on the UI thread, so the toast is posted with runOnUiThread, which
        // lets resultVersionUp's caller use it from any thread.
        Trace.d("PachiWorldSDK　call ShowToast = " + message);
        m_activity.runOnUiThread(new Runnable(){
            public void run()
            {
                Toast.makeText(m_activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Status of the dialog opened by ShowUserProfileDialog, as kept by AlertDialogManager.
     */
    public int getDialogStatus()
    {
        return dialog.getDialogStatus();
    }

    /**
     * Fixed message saying user info could not be fetched and recommending a restart, with an
     * empty title and an OK button.
     */
    public void ShowUserProfileDialog()
    {
        String title = "";
        String mes = "ユーザー情報の取得に\n失敗しました。\nアプリの再起動を\nオススメ致します。";
        String btn = "OK";
        dialog.show(title, mes, btn);
    }


    ////////////////////////////////////////////////////////////////////
    //外部SDカード読み込み、外部SDカードに保存
    public void saveTrialStartCount(int num)
    {
        // Updates the field, then writes the number as decimal text to the named file through
        // SPWFileManager's external storage writer.
        trialStartCount = num;
        m_fileManager.EXStorageWriter("sub.1.spw.obb", String.valueOf(trialStartCount));
    }


    /**
     * Parses the file's text with Integer.parseInt, which throws NumberFormatException if the text
     * is not a decimal integer; the constructor calls this too.
     */
    public int loadTrialStartCount()
    {
        trialStartCount = Integer.parseInt(m_fileManager.EXStorageLoader("sub.1.spw.obb"));
        return trialStartCount;
    }

    public int getTrialStartCount()
    {
        return trialStartCount;
    }

    /**
     * Deletes the file, then reloads it, so the field takes the parsed value of whatever
     * EXStorageLoader returns after deletion rather than being set directly.
     */
    public void removeTrialStartCount()
    {
        m_fileManager.EXStorageDelete("sub.1.spw.obb");
        trialStartCount = Integer.parseInt(m_fileManager.EXStorageLoader("sub.1.spw.obb"));
    }
    ////////////////////////////////////////////////////////////////////


    //広告
    public void getADResourceName()
    {
        // Reads the skey and imgname keys from the response map; the key is stored and the name
        // kept in adResourceName. Failure codes arrive as plain ints and go straight to
        // httpStatus.
        httpStatus = SPWConsts.Status.WAIT;

        m_advertisement.getResourceName(sessionKey, new SPWConectionListener(){
            @Override
            public void onSuccess(HashMap<String, String> params)
            {
                String skey = params.get("skey");
                String name = params.get("imgname");

                setSessionKey(skey);
                adResourceName = name;

                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(int code){
                httpStatus = code;
            }
        });
    }

    /**
     * Null until getADResourceName succeeds.
     */
    public String serverADResourceName()
    {
        return adResourceName;
    }

    public String localADResourceName()
    {
        return m_advertisement.loadResourceName();
    }

    /**
     * On success the imgname reported by the download goes to saveResourceName, the store that
     * localADResourceName reads through m_advertisement. The session key is not touched.
     */
    public void downloadADResource(String resourceName)
    {
        httpStatus = SPWConsts.Status.WAIT;
        m_advertisement.download(resourceName, new SPWConectionListener(){
            @Override
            public void onSuccess(HashMap<String, String> params)
            {
                String name = params.get("imgname");
                m_advertisement.saveResourceName(name);
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(int code){
                httpStatus = code;
            }
        });
    }

    /**
     * Delegates to deployImage, passing isMemorySave through unchanged.
     */
    public Bitmap deployADResource(boolean isMemorySave)
    {
        return m_advertisement.deployImage(isMemorySave);
    }
    ////////////////////////////////////////////////////////////////////

    //期間限定イベント
    public void checkGameEvent()
    {
        // mIsGameEvent is reset first, so a failure or any date other than 1 leaves it false.
        // Example: date "1" sets it true and "0" leaves it false. A missing or non-numeric date
        // makes Integer.parseInt throw inside the listener before httpStatus is set.
        mIsGameEvent = false;

        httpStatus = SPWConsts.Status.WAIT;
        m_gameEvent.checkDate(sessionKey, new SPWConectionListener(){
            @Override
            public void onSuccess(HashMap<String, String> params)
            {
                String date = params.get("date");
                if(Integer.parseInt(date) == 1)
                {
                    mIsGameEvent = true;
                }
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(int code){
                httpStatus = code;
            }
        });
    }

    public boolean isGameEvent()
    {
        return mIsGameEvent;
    }

    /**
     * Sends taiki and ttp with the current session key. Unlike most calls, the response map is
     * ignored and the session key is not updated.
     */
    public void gameEvent(int taiki, int ttp)
    {
        httpStatus = SPWConsts.Status.WAIT;
        m_gameEvent.putScore(sessionKey, taiki, ttp, new SPWConectionListener(){
            @Override
            public void onSuccess(HashMap<String, String> params)
            {
                httpStatus = SPWConsts.Status.SUCCESS;
            }

            @Override
            public void onFailure(int code){
                httpStatus = code;
            }
        });
    }
}
