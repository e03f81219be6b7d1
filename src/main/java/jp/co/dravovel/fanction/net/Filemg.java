/*
 * Reads and writes one file in the app's private files folder. set() must be called first to
 * choose the file, since every other method works on it. Reading needs open(), then readFully(),
 * then close(), all on the one held stream. Write and open report failure by returning 0 or
 * leaving the stream null instead of throwing.
 */
package jp.co.dravovel.fanction.net;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * アプリ内ファイルの読み書き
 */
public class Filemg {
	private Activity m_activity;
	private File m_file;
	private DataInputStream m_in;

	public Filemg( Activity activity ) {
		m_activity = activity;
	}

	/**
	 * 対象ファイルを設定 (type は保存先、アプリ内ファイルのみ)
	 */
	public void set( int type, String name ) {
		m_file = new File( m_activity.getFilesDir(), name );
	}

	public boolean isexists() {
		return m_file.exists();
	}

	public void delete() {
		m_file.delete();
	}

	/**
	 * 書き込み
	 * @return 書き込んだバイト数 (失敗時は 0)
	 */
	public int write( byte[] data ) {
		try {
			FileOutputStream out = new FileOutputStream( m_file );
			out.write( data );
			out.close();
		} catch( IOException e ) {
			return 0;
		}
		// On success the whole array was written, so its length is the count returned.
		return data.length;
	}

	public int available() {
		return (int)m_file.length();
	}

	public void open() {
		try {
			m_in = new DataInputStream( new FileInputStream( m_file ) );
		} catch( IOException e ) {
			m_in = null;
		}
	}

	public void readFully( byte[] data ) {
		try {
			m_in.readFully( data );
		} catch( Exception e ) {
		}
	}

	public void close() {
		try {
			m_in.close();
		} catch( Exception e ) {
		}
	}
}
