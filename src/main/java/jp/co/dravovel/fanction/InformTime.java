/*
 * Timer task that, each time its timer runs it, tells the listener through a parameter map whose
 * "status" entry holds the EVENT timer status as text.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * 指定時間の経過を InformTimeEventListener に通知するタイマータスク
 */
public class InformTime extends TimerTask {
	private InformTimeEventListener m_listener;

	public InformTime(Activity activity, InformTimeEventListener listener) {
		m_listener = listener;
	}

	@Override
	public void run() {
		// A new map is built on every run.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", String.valueOf(TimerTaskManager.TimerStatus.EVENT));
		m_listener.onResult(params);
	}
}
