/*
 * Lets the Unity side read the shared alive flag and relaunch the start screen. The constructor
 * creates a fresh ProcManager, whose Proc keeps the static flag, and stores the activity that
 * reStart uses to start StartActivity.
 */
package jp.co.dravovel.spw.plugin;

import android.app.Activity;
import android.content.Intent;

import jp.co.dravovel.spw.StartActivity;

public class SPWUnityProcManager
{
	// activity
	private static Activity m_activity = null;
	
	// プロセス管理
    private static ProcManager m_procMgr = null;

    /**
     * コンストラクタ
     */
    public SPWUnityProcManager(Activity _context)
    {
    	m_activity = _context;
    	m_procMgr = new ProcManager();
    }

    /**
     * プロセス生存確認
     */
	public boolean getProcess()
	{
		return m_procMgr.getProcess();
	}

	/**
	 * 再起動
	 */
	public void reStart()
	{
    	// ランチャー再起動
    	Intent intent = new Intent( m_activity.getApplicationContext(), StartActivity.class );
    	m_activity.startActivity( intent );
	}
}
