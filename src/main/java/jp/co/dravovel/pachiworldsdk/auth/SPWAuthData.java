package jp.co.dravovel.pachiworldsdk.auth;

/**
 * 認証データ
 * 
 */
public class SPWAuthData {

    /**
     * コンストラクタ
     *
     * @param _userName ユーザー名
     * @param _live ライブ
     * @param _chargesType ライブ消費
     * @param _sessionKey セッションキー
     */
    public SPWAuthData(String _userName, int _live, int _chargesType, String _sessionKey) {
        // Values are stored as given, with no null checks; SPWAuth always passes 1 for
        // chargesType.
        this.userName = _userName;
        this.live = _live;

        this.chargesType = _chargesType;
        this.sessionKey = _sessionKey;
    }

    /** ユーザー名
     */
    public String userName;

    /**  ライブ
     */
    public int live;

    /** ライブ消費
     */
    public int chargesType;

    /** セッションキー
     */
    public String sessionKey;
}
