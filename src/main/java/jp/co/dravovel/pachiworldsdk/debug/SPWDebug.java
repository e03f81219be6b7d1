package jp.co.dravovel.pachiworldsdk.debug;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;

/**
 * DEBUG関数群
 */
public class SPWDebug
{

    // 切り替えを行うかどうか
    private static boolean m_IsServerSwitch = false;	// サーバ切り替え
    /**
     * The switches and the ids are independent. An id set through SetServerID, SetSPWTopID or
     * SetMyPageID takes effect only while its matching switch is true.
     */
    private static boolean m_IsSPWTopSwitch = false;	// SPWトップ画面切り替え
    private static boolean m_IsMyPageSwitch = false;	// マイページトップ画面切り替え
    private static boolean m_IsTestPurchase = false;	// テスト決済

    // 値設定
    private static int m_ServerID = 0;		// サーバID
    private static int m_SPWTopID = 0;		// SPWトップ画面切り替え
    private static int m_MyPageID = 0;		// マイページトップ画面切り替え

    /******************************************************
     * 設定系
     */
    /**
     * サーバ切り替え設定
     * @param isSwitch 切り替えするかどうか
     */
    public static void SetServerSwitch(boolean isSwitch) {
        m_IsServerSwitch = isSwitch;
    }
    /**
     * SPWトップ画面 切り替え設定
     * @param isSwitch 切り替えするかどうか
     */
    public static void SetSPWTopSwitch(boolean isSwitch) {
        m_IsSPWTopSwitch = isSwitch;
    }
    /**
     * マイページトップ画面 切り替え設定
     * @param isSwitch 切り替えするかどうか
     */
    public static void SetMyPageSwitch(boolean isSwitch) {
        m_IsMyPageSwitch = isSwitch;
    }
    /**
     * テスト決済の設定
     * @param isTestPurchase テスト決済をするかどうか
     */
    public static void SetTestPurchase(boolean isTestPurchase) {
        m_IsTestPurchase = isTestPurchase;
    }
    /**
     * サーバIDの設定
     * @param server_id サーバID
     */
    public static void SetServerID(int server_id) {
        m_ServerID = server_id;
    }
    /**
     * SPWトップIDの設定
     * @param spw_top_id SPWトップID
     */
    public static void SetSPWTopID(int spw_top_id) {
        m_SPWTopID = spw_top_id;
    }
    /**
     * マイページトップページIDの設定
     * @param mypage_id マイページトップページID
     */
    public static void SetMyPageID(int mypage_id) {
        m_MyPageID = mypage_id;
    }
    /******************************************************
     * 取得系
     */
    /**
     * サーバ切り替え設定の取得
     * @return true 設定されている	false 設定されていない
     */
    public static boolean IsServerSwitch() {
        return m_IsServerSwitch;
    }
    /**
     * SPWトップ画面切り替え設定の取得
     * @return true 設定されている	false 設定されていない
     */
    public static boolean IsSPWTopSwitch() {
        return m_IsSPWTopSwitch;
    }
    /**
     * マイページトップ画面切り替え設定の取得
     * @return true 設定されている	false 設定されていない
     */
    public static boolean IsMyPageSwitch() {
        return m_IsMyPageSwitch;
    }
    /**
     * テスト決済をする設定になっているか
     * @return true テスト決済する false テスト決済しない
     */
    public static boolean IsTestPurchase() {
        return m_IsTestPurchase;
    }
    /******************************************************/
    /**
     * DEBUGモードかどうかチェック
     * @return true DEBUGモード	false 製品版
     */
    public static boolean IsDebug() {
        // Boolean.parseBoolean is true only for "true" in any case, and false for anything else,
        // including null. So an absent or misspelt DEBUG entry means release behaviour.
        return Boolean.parseBoolean(SPWProperties.getProperty("DEBUG"));
    }
    /**
     * ミッションのクリア処理ON＆OFF
     * @return true 行う	false 行わない
     */
    public static boolean isErasureMissons() {
        return Boolean.parseBoolean(SPWProperties.getProperty("ERASURE_MISSONS"));
    }
    /**
     * 拡張データの使用ON＆OFF
     * @return true 行う	false 行わない
     */
    public static boolean isExpansinFile() {
        return Boolean.parseBoolean(SPWProperties.getProperty("USE_OBB"));
    }
    /******************************************************/
    /**
     * ★★★★★★★★★★★★★★★★★★★★★★★★
     * ★★★★★★★★★★★★★★★★★★★★★★★★
     * デバッグモード時に呼び出してください
     */
    /**
     * サーバID の取得
     * @return server_id サーバID
     */
    public static int GetServerID() {
        //結果値格納用
        int ret = 0;

        // The switch flag, not the id value, decides. With the switch on, an override id of 0 is
        // returned as is.
        if( m_IsServerSwitch ) {
            //サーバ設定されていれば、優先的にそちらのサーバを使う
            ret = m_ServerID;
        }
        else {
            // Integer.parseInt throws NumberFormatException if SERVER_ID is not a decimal int.
            ret = Integer.parseInt(SPWProperties.getProperty("SERVER_ID"));
        }

        return ret;
    }
    /**
     * ★★★★★★★★★★★★★★★★★★★★★★★★
     * ★★★★★★★★★★★★★★★★★★★★★★★★
     * テスト環境か実稼動環境か判断
     * @return true テスト環境	false 実環境
     */
    public static boolean IsTestSever() {
        //デフォルト実環境
        boolean ret = false;

        int serverId = 0;
        // This is the same selection as GetServerID, so both must stay in step or the id and the
        // test or production verdict disagree.
        if( m_IsServerSwitch ) {
            //サーバ設定されていれば、優先的にそちらのサーバを使う
            serverId = m_ServerID;
        }
        else {
            serverId = Integer.parseInt(SPWProperties.getProperty("SERVER_ID"));
        }

        // Only 0 means production. Any other id, negatives included, counts as test: an override
        // of 3 gives true.
        if( serverId != 0 ) {
            //0以外であればテスト環境
            ret = true;
        }

        return ret;
    }
    /**
     * DLサーバーのチェック
     * @return DLサーバーID
     */
    public static int IsDLSever() {
        // No override applies here. The id always comes from DL_SERVER_ID, and parseInt throws if
        // it is not numeric.
        int ret = Integer.parseInt(SPWProperties.getProperty("DL_SERVER_ID"));
        return ret;
    }
    /**
     * SPWトップIDの取得
     * @return spw_top_id SPWトップID
     */
    public static int GetSPWTopID() {
        //結果値格納用
        int ret = 0;

        // With the switch on, m_SPWTopID is returned even if it was never set, which gives 0.
        if( m_IsSPWTopSwitch ) {
            //切り替え設定されていれば、優先的に設定値を使う
            ret = m_SPWTopID;
        }
        else {
            ret = Integer.parseInt(SPWProperties.getProperty("SPW_TOP_ID"));
        }

        return ret;
    }
    /**
     * マイページトップページIDの取得
     * @return mypage_id マイページトップページID
     */
    public static int GetMyPageID() {
        //結果値格納用
        int ret = 0;

        // With the switch on, m_MyPageID is returned even if it was never set, which gives 0.
        if( m_IsMyPageSwitch ) {
            //切り替え設定されていれば、優先的に設定値を使う
            ret = m_MyPageID;
        }
        else {
            ret = Integer.parseInt(SPWProperties.getProperty("MYPAGE_ID"));
        }

        return ret;
    }
    /******************************************************
     * デバッグ時に使う関数群
     */
    public static String GetFileName(int stack_idx) {
        // String.valueOf turns a missing file name into the text "null" rather than returning
        // null.
        String ret = String.valueOf((Thread.currentThread().getStackTrace()[stack_idx]).getFileName());
        return ret;
    }
    public static String GetMethodName(int stack_idx) {
        // An index outside the current stack depth throws ArrayIndexOutOfBoundsException.
        String ret = String.valueOf((Thread.currentThread().getStackTrace()[stack_idx]).getMethodName());
        return ret;
    }
    public static int GetFileLine(int stack_idx) {
        // StackTraceElement reports a negative line number when none is available.
        int ret = (Thread.currentThread().getStackTrace()[stack_idx]).getLineNumber();
        return ret;
    }
    /******************************************************/
    //! デバッグ用w
    public static void LogW(String tag, String msg) {
        // The DEBUG property is read again on every call, so a change to it takes effect
        // immediately.
        if( IsDebug() == true ) {
            Trace.w(tag, msg);
        }
    }
    //! デバッグ用e
    public static void LogE(String tag, String msg) {
        if( IsDebug() == true ) {
            Trace.e(tag, msg);
        }
    }
    //! デバッグ用d
    public static void LogD(String tag, String msg) {
        if( IsDebug() == true ) {
            Trace.d(tag, msg);
        }
    }

}
