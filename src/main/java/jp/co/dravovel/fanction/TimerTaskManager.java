/*
 * Runs one task after a given number of milliseconds and exposes a status code that callers poll.
 * startTimerTask sets EXECUTE and schedules an InformTime task on a new Timer. That task's
 * listener overwrites the status with the number it reports under "status". cancel resets the
 * status to WAIT and stops the timer. The status and activity are static, so every instance reads
 * and writes the same values.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;

import java.util.HashMap;
import java.util.Timer;

/**
 * <em>startTimerTask()</em> で指定した時間だけ時間計測するときに利用してください。
 *
 * 使用方法
 * 1.startTimerTask(x)で時間計測開始(xはミリ秒で指定）
 * 2.getTimerStatus()でステータスを取得する。
 * 3.処理終了後に必ずcancel()を行う。
 *
 */
public class TimerTaskManager {
	// ダイアログの表示しているActivity
	private static Activity m_activity = null;

	// タイマー管理クラス
	Timer m_timer;
	InformTime m_timerTask;

	private static int timerStatsu = TimerStatus.WAIT;

	public class TimerStatus{
        public static final int WAIT = 0;
        public static final int EXECUTE = 1;
        public static final int EVENT = 2;
    }


    /**
     * 処理を行う各 Activity 側でコンストラクトしてください。
     *
     * @param activity
     *            現在の Activity インスタンス
     */
    public TimerTaskManager(Activity activity) {
        m_activity = activity;
        timerStatsu = TimerStatus.WAIT;
    }

	/**
	 * タイマー時間の起動を行う関数
	 *
	 * @param millis
	 *            ミリセカンド時間
	 */
	public void startTimerTask(int millis) {
		timerStatsu = TimerStatus.EXECUTE;

		m_timerTask = new InformTime(m_activity,
		        new InformTimeEventListener() {
					// タイマー通知コールバック
					@Override
					public void onResult(HashMap<String, String> params) {
					    Trace.d("-----------タイマー呼び出し status = " + params.get("status"));
		                // Any code InformTime reports replaces the status; for example, "2" makes
		                // getTimerStatus return EVENT.
		                timerStatsu = Integer.parseInt(params.get("status"));
		            }
		        });

		m_timer = new Timer();
		// タイマー実行
		m_timer.schedule(m_timerTask, millis);
	}

	/**
	 * 処理終了後の処理を行う関数 必ず呼ぶ事！！
	 */
	public void cancel() {
		// The status resets to WAIT even when no timer was ever started.
		timerStatsu = TimerStatus.WAIT;
	    if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
			m_timerTask = null;
			System.gc();
		}
		return;
	}

	/**
	 * ステータス取得する
	 *
	 * @return ステータスを返す
	 */
	public int getTimerStatus() {
		return timerStatsu;
	}
}
