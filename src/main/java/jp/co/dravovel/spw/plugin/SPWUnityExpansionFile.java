/*
 * Exposes expansion-file operations to the Unity side by forwarding, with a log line, to an
 * SPWExpansionFile built from the given activity. The fields are static, so the latest
 * construction serves every instance. That construction must happen before getFilePath,
 * setIsDownload or IsDownload are used.
 */
package jp.co.dravovel.spw.plugin;

import android.app.Activity;

import java.io.File;

import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.spw.SPWExpansionFile;
import jp.rennetix.util.AppStorage;

public class SPWUnityExpansionFile
{
	// activity
	private static Activity m_activity = null;

	// 拡張ファイル用
	private static AppStorage	m_storage;
	private static SPWExpansionFile m_exFile;

	/**
	 * コンストラクタ
	 */
	public SPWUnityExpansionFile(Activity _context)
	{
		m_activity = _context;

		m_storage = new AppStorage();
		m_exFile = new SPWExpansionFile(m_activity);
	}

	public void deleteDirectory(String dir_path)
	{
		File dir = new File(dir_path);

        Trace.d("SPWUnityExpansionFile deleteDirectory = " + dir);

        // Does not touch m_exFile or the download flag.
        AppStorage.deleteDirectory(dir);
    }

	public String getFilePath()
	{
	    // Queries the path twice, once for the log and once for the result.
	    Trace.d("SPWUnityExpansionFile getFilePath = " + m_exFile.getFilePath());
	    return m_exFile.getFilePath();
	}

	public void setIsDownload(boolean flg)
	{
		Trace.d("SPWUnityExpansionFile setIsDownload = " + flg);
    	m_exFile.setIsDownload(flg);
    }

    public boolean IsDownload()
    {
    	Trace.d("SPWUnityExpansionFile IsDownload = " + m_exFile.IsDownload());
        return m_exFile.IsDownload();
    }
}
