/*
 * Forwards the alive flag to a static Proc that each construction replaces; the flag survives
 * because Proc stores it statically.
 */
package jp.co.dravovel.spw.plugin;

public class ProcManager
{
	public static Proc mProcess;

	public ProcManager()
	{
		mProcess = new Proc();
	}

	public void setProcess(boolean flg)
	{
		mProcess.setProcess(flg);
	}

	public boolean getProcess()
	{
		return mProcess.getProcess();
	}
}
