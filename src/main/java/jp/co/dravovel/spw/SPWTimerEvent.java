/*
 * Wraps a TimerTaskManager in a polling API: wait and timeOut both call timer, which starts the
 * timer when the status is WAIT. A later call returns true once the status is EVENT, and cancels
 * the timer at that point. All state is static, so constructing a new instance replaces the timer
 * seen by every instance.
 */
package jp.co.dravovel.spw;

import android.app.Activity;

import jp.co.dravovel.fanction.TimerTaskManager.TimerStatus;
import jp.co.dravovel.fanction.TimerTaskManager;

public class SPWTimerEvent {

	public static final String kTAG = "SPWTimerEvent";
	public static final boolean kSHOW_LOG = false;

	// イベント
	class TimerEvent {
		public static final int NONE			= 0;
		public static final int WAIT			= 1;
		public static final int TIME_OUT		= 2;
	}

	// メンバー
	private static TimerTaskManager m_timer;
	private static int m_timerEvent;
	private static Activity m_activity = null;

	


	public SPWTimerEvent(Activity activity) {
		m_activity = activity;
		m_timer = new TimerTaskManager(m_activity);
	}


	// タイマーを作成(待ち)
	public boolean wait(int time) {
		return timer(TimerEvent.WAIT, time);
	}

	// タイマーを作成(タイムアウト)
	public boolean timeOut(int time) {
		return timer(TimerEvent.TIME_OUT, time);
	}

	// タイマーを作成
	private boolean timer(int event, int time) {
	
		boolean result = false;

		// 0: タイマー未起動
		if (m_timer.getTimerStatus() == TimerStatus.WAIT) 
		{
			// タイマースタート
			m_timerEvent = event;
			m_timer.startTimerTask(time);
		}
		else 
		{
			
			// タイマーが正常終了した (2)
			if (m_timer.getTimerStatus() == TimerStatus.EVENT) 
			{
				result = true;
				m_timerEvent = TimerEvent.NONE;
				
				// タイマー終了
				m_timer.cancel();
			}
		}
		return result;
	}


	// タイマーを強制的にキャンセル
	public void cancel() {
		m_timer.cancel();
	}    

} // SPWTimerEvent
