/*
 * Groups the integer codes the SDK passes between its steps and activities into nested holder
 * classes: timing thresholds, results for downloads, file checks, advertisement and
 * authentication, dialog buttons, permission outcomes and request numbers. Values only need to be
 * distinct within one group, and the same number means different things in different groups, so a
 * code must be compared against the group it came from. SPWAuthActivity returns AuthResult codes
 * under its "result" extra and passes the ConstTime values to SPWTimerEvent.
 */
package jp.co.dravovel.spw;

public class Constant {
    /** 待ち時間・タイムアウト時間 */
    public static class ConstTime {
        /**
         * SPWAuthActivity passes WAIT to SPWTimerEvent.wait() as the pause after a progress dialog
         * closes, and TIME_OUT to timeOut() as the limit on a pending request; their unit is
         * whatever SPWTimerEvent counts in.
         */
        public static final int WAIT = 2000;
        public static final int TIME_OUT = 10000;
    }

    public static class DLResult {
        /**
         * Every result group that has a WAIT gives it 0, the value before any outcome exists.
         */
        public static final int WAIT = 0;
        public static final int COMPLETED = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int SIZE_ERROR = 3;
        public static final int SDCARD_FULL = 4;
        public static final int FAILED = 5;
    }

    public static class CheckResult {
        public static final int WAIT = 0;
        public static final int FILE_OK = 1;
        public static final int FILE_NONE = 2;
    }

    /** 広告接続リザルト */
    public static class AdvertisementResult {
        public static final int WAIT = 0;
        public static final int COMPLETED = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int SDCARD_FULL = 3;
    }

    /** 認証リザルト */
    public static class AuthResult {
        /**
         * SPWAuthActivity writes these under the "result" extra before it finishes; it returns
         * every code except WAIT.
         */
        public static final int WAIT = 0;
        public static final int COMPLETED = 1;
        public static final int AUTH_ERROR = 2;
        public static final int NON_CHARGES = 3;
        public static final int CONF_UPDATE = 4;
        public static final int CONF_FORCE_UPDATE = 5;
        public static final int UPDATE_ERROR = 6;
    }

    public static class DialogButton {
        public static final int OK = 0;
        public static final int NG = 1;
    }

    public static class PermissionsResult {
        /**
         * The values start at 1, so an unset int of 0 matches neither outcome.
         */
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
    }

    /**
     * Values run from 1 to 17 with no gaps or repeats, but TRIAL (13) is declared before
     * TRIAL_MEMBER_CHECK (12), so a new code must be checked against the highest value rather than
     * the last line.
     */
    public static class IntentNumber {
        public static final int AUTH = 1;
        public static final int UPDATE = 2;
        public static final int FORCE_UPDATE = 3;
        public static final int FILE_CHECK = 4;
        public static final int CONF_WIFI = 5;
        public static final int DOWNLOAD = 6;
        public static final int CONF_DOWNLOAD_END = 7;
        public static final int NETWORK_ERROR = 8;
        public static final int AUTH_ERROR = 9;
        public static final int STORAGE_ERROR = 10;
        public static final int EXIT = 11;
        public static final int TRIAL = 13;					// 体験版か
        public static final int TRIAL_MEMBER_CHECK = 12;	// 体験版でもベースは本番会員がどうか
        public static final int TRIAL_DUBUG = 14;			// デバッガで体験版
        public static final int ADVERTISEMENT = 15;			// 広告
        public static final int PERMISSION = 16;			// アプリ権限
        public static final int PERMISSION_EXIT = 17;		// 権限エラー
    }
}
