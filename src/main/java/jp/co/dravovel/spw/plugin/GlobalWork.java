/*
 * Keeps one process-wide instance, created eagerly when the class loads, that holds the trial-play
 * flag, so every getInstance caller reads and writes the same value.
 */
package jp.co.dravovel.spw.plugin;

public class GlobalWork
{
	private static GlobalWork instance = new GlobalWork();
	/**
	 * Starts false, so play counts as non-trial until setIsTrial(true) is called.
	 */
	private boolean isTrial = false;

	// -----------------------------------------------------------------
	// インスタンス取得
	// -----------------------------------------------------------------
	public static GlobalWork getInstance()
	{
		return instance;
	}

	// -----------------------------------------------------------------
	// コンストラクタ
	// -----------------------------------------------------------------
	private GlobalWork()
	{
	}

	// -----------------------------------------------------------------
	/// お試しプレイ(true:お試しプレイ/false:お試しプレイ以外)
	// -----------------------------------------------------------------
	public void setIsTrial(boolean flg)
	{
		isTrial = flg;
	}

	// -----------------------------------------------------------------
	/// お試しプレイか？
	// -----------------------------------------------------------------
	public boolean getIsTrial()
	{
		return isTrial;
	}
}
