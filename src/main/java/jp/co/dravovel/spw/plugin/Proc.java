/*
 * Holds one process-wide alive flag; every instance reads and writes the same static field.
 */
package jp.co.dravovel.spw.plugin;

public class Proc
{
	public static final boolean	Kill	= false;
	public static final boolean	Alive	= true;
	
	public static boolean mProcess = false;
	
	public void setProcess(boolean flg)
	{
		mProcess = flg;
	}
	
	public boolean getProcess()
	{
		return mProcess;
	}
}
