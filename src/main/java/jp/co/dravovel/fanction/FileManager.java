/*
 * Saves a list of integers to a private app file with Java serialization and reads it back. Both
 * static methods use the activity stored by the latest constructor, so a FileManager must be
 * constructed before Save or Load. Save returns 0 on success and -1 when an IOException occurs.
 * Load returns an empty list if the file is missing or cannot be read.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	static final String FILE_NAME = "missData.file";
	private static Activity m_activity=null;
	/**
	 * 処理を行う各 Activity 側でコンストラクトしてください。
	 *
	 * @param activity
	 *            アクティビティ
	 */
	public FileManager(Activity activity) {
		m_activity = activity;
	}
	/**
	* 受け取ったデータをStreamFileに保存するメソッド
	* @param data　保存データ
	*/
	public static int Save(List<Integer> data) {
		try {
			// ストリームを準備
			FileOutputStream outFile = m_activity.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			// 出力元Data
			ObjectOutputStream outObject =new ObjectOutputStream(outFile);

			// 出力
			outObject.writeObject(data);

			// ストリームを閉じる
			outObject.close();
			outFile.close();

		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}
	/**
	* StreamFileに記載されているデータを出力メソッド
	* @return 読み込んだファイルのデータ
	*/
	public static List<Integer> Load(){
		FileInputStream inFile;
		// Starts as an empty list so that every caught failure below returns it instead of null.
		List<Integer> data=new ArrayList<Integer>();

		try {
			// ファイルを開く
			inFile=m_activity.openFileInput(FILE_NAME);

			// ObjectInputStreamオブジェクトの生成
			ObjectInputStream inObject=new ObjectInputStream(inFile);

			// 読み込み
			data=(ArrayList<Integer>)inObject.readObject();

			// ストリームを閉じる
			inObject.close();
			inFile.close();


		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		return data;
	}
}
