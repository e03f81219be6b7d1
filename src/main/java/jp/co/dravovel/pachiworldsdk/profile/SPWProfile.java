/*
 * Opens the my-page address supplied by SPWCmnData in whatever app handles a VIEW intent, started
 * from the held Activity.
 */
package jp.co.dravovel.pachiworldsdk.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;

public class SPWProfile {
	
	private Activity		m_activity;

	/**
	 * コンストラクタ
	 * @param activity		Activity
	 */
	public SPWProfile( Activity activity ) {
		
		m_activity = activity;
	}
	
	/**
	 * マイページへ移動
	 */
	public void goToMypage() {
		
		Uri uri = Uri.parse( SPWCmnData.getMypageURL() );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		// Android throws ActivityNotFoundException if no installed app handles the URI.
		m_activity.startActivity( intent );
	}

}
