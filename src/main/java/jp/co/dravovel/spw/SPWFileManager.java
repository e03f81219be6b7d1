/*
 * Stores per-mission clear state for the trial as an 80-entry list through FileManager, and
 * writes, reads and deletes text files in the app's obb folder on external storage. save merges
 * the saved missions with newly cleared ones so that slot i holds i+1 if cleared and -1 otherwise,
 * and erasure writes all -1. Each EXStorage method builds its path as the external storage path +
 * "obb/" + package name + "/" + fileName. All state is static, and m_missionList serves as a
 * scratch list that is cleared after each write.
 */
package jp.co.dravovel.spw;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.dravovel.fanction.FileManager;
import jp.co.dravovel.fanction.Trace;
import jp.rennetix.util.AppStorage;

/**
 * 保存ファイル管理
 *
 */
public class SPWFileManager {
	// 体験版保存ファイル名
	public static final String TRIAL_SAVEFILE = "sub.1.spw.obb";

	// State
	private static Activity m_activity = null;								// アクティビティ
	private static AppStorage m_storage;									// AppStorageオブジェクト
	/**
	 * An instance is created, but save, load and erasure use FileManager's static Load and Save.
	 */
	private static FileManager m_fileManager;								// FileManagerオブジェクト

	// 体験版用
	private static ArrayList<Integer> m_missionList = null;					// ミッション保持リスト

	/**
	 * SPWFileManager 初期化　コンストラクタ
	 */
	public SPWFileManager(Activity activity) {
		m_activity = activity;
		m_storage = new AppStorage();
		m_fileManager = new FileManager(m_activity);

		// 体験版用
		// ミッション保持用リスト
		m_missionList = new ArrayList<Integer>();
	}



	/**
	 *クリア状況の保存(体験版)
	 */
	public void save(ArrayList<Integer> missons) {
		int i, k;


		// 保存済みのミッション状況を取得
		List<Integer> list = FileManager.Load();

		Trace.d("save: my missons = " + list);
		Trace.d("save: my missons len = " + list.size());

		// ミッション状況保存用配列の初期化
		int[] tmp = new int[80];

		// 保存済みのミッション番号を、番号-1 の位置に格納する（無い位置は-1）
		for(i=0; i<80; i++){
			// 未クリアで初期化
			tmp[i] = -1;
			// 状態保持用リストからの要素取得の為のループ
			for(k=0; k<list.size(); k++){
				// Mission numbers are 1-based, so number n goes to slot n-1. A value of 0 maps to
				// slot -1, and values above 80 map past slot 79, so neither is ever stored.
				int _list = list.get(k);
				int _list2 = _list-1;
				if(_list > -1 && i == _list2){
					tmp[i] = _list;
					Trace.d("add my misson = " + tmp[i]);
					break;
				}
			}
		}
		Trace.d("save: new missons = " + missons);
		Trace.d("save: new missons len = " + missons.size());

		// Saved and new missions are merged, and a mission in both lists writes the same value
		// twice.
		int[] tmp2 = new int[80];
		// 新しくクリアしたミッション番号を重ねて格納する
		for(i=0; i<80; i++){
			// 配列の要素を設定
			tmp2[i] = tmp[i];
			// Example: saved {3} and new {5} give tmp2[2]=3 and tmp2[4]=5, with every other slot
			// -1.
			for(k=0; k<missons.size(); k++){
				int _list = missons.get(k);
				int _list2 = _list-1;
				if(_list > -1 && i == _list2){
					tmp2[i] = _list;
					Trace.d("add new misson = " + tmp2[i]);
					break;
				}
			}
			// Appends exactly one entry per slot, so the list has 80 entries only if it was empty
			// on entry; it is cleared after each Save.
			m_missionList.add(tmp2[i]);
		}

		Trace.d("save: m_missionList = " + m_missionList);

		// ファイルを作成
		FileManager.Save(m_missionList);

		// 書き込んだ後の後処理
		m_missionList.clear();

		// ガーベッジコレクター開放
		System.gc();
	}

	/**
	 *クリア状況の取得(体験版)
	 */
	public List<Integer> load() {
		// Returns FileManager.Load's list as is, with no padding or checks.
		List<Integer> list = FileManager.Load();
		return list;
	}

	/**
	 *クリア状況の消去(体験版)
	 */
	public void erasure() {
		// ミッション状況保存用配列の初期化
		int[] tmp = new int[80];
		// 全ミッションを未クリアにする
		for(int i=0; i<80; i++){
			// Every one of the 80 slots is set to -1, marking all missions as not cleared.
			tmp[i] = -1;
			m_missionList.add(tmp[i]);
		}
		Trace.d("erasure: m_missionList = " + m_missionList);

		// ファイルを保存
		FileManager.Save(m_missionList);

		// 書き込んだ後の後処理
		m_missionList.clear();

		// ガーベッジコレクター開放
		System.gc();
	}

	/**
	 * 外部ストレージ書き込み
	 * fileName:書き込みファイル名
	 * data:書き込みデータ
	 */
	public void EXStorageWriter(String fileName, String data) {
		//ファイル名
		String SDFile =AppStorage.getExternalStoragePath()
				+ "obb/" + m_activity.getPackageName() + "/"
				 + fileName;
		//ファイル名を指定してFileオブジェクトの作成
		File file = new File(SDFile);
		//ファイルが存在するかチェック
		if(file.exists() == true){
			//存在すれば削除
			System.out.println("xxxxx EXStorageWriter　ファイルの上書き");
			// Deleting first means the append-mode stream below writes into an empty file, so the
			// file ends up holding only data.
			file.delete();
		}
		//ディレクトリ作成
		file.getParentFile().mkdir();

		//外部ストレージへの出力
		try {
			//ストリームの作成
			FileOutputStream fos = new FileOutputStream(file, true);
			// Encodes the text as UTF-8.
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			PrintWriter pw = new PrintWriter(osw);

			//SDカードに文字列を出力
			pw.append(data);
			// Closing the PrintWriter also closes the writer and stream beneath it.
			pw.close();
			osw.close();
			fos.close();
		}
		catch(FileNotFoundException e) {
			// Failures are only printed; the caller gets no signal.
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 外部ストレージ読み込み
	 * return：String型
	 */
	public String EXStorageLoader(String fileName) {
		//ファイル名
		String SDFile = AppStorage.getExternalStoragePath()
				+ "obb/" + m_activity.getPackageName() + "/"
				 + fileName;
		//ファイル名を指定してFileオブジェクトの作成
		File file = new File(SDFile);
		//ファイルが存在するかチェック
		if(file.exists() == false){
			System.out.println("xxxxx EXStorageLoader　ファイルが無いので初期値を返却する");
			// A missing file is reported as the string "0", not null.
			return "0";
		}

		String ret = "0";
		//外部ストレージの読み込み
		try {
			//ストリームの作成
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			//1行ずつ読み取って連結
			String s = "";
			String tmp = "";
			while((s = br.readLine()) != null) {
				// Lines are joined without separators, so the lines "a" and "b" read back as "ab".
				tmp += s;
			}
			// If an exception occurs before this point, ret stays "0".
			ret = tmp;
			//ストリームを閉じる
			br.close();
			isr.close();
			fis.close();
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}

		System.out.println("xxxxx EXStorageLoader　ret = " + ret);

		return ret;

	}

	/**
	 * 外部ストレージ削除
	 *
	 */
	public void EXStorageDelete(String fileName) {
		//ファイル名
		String SDFile =AppStorage.getExternalStoragePath()
				+ "obb/" + m_activity.getPackageName() + "/"
				 + fileName;
		//ファイル名を指定してFileオブジェクトの作成
		File file = new File(SDFile);
		//ファイルが存在するかチェック
		if(file.exists() == true){
			//存在すれば削除
			file.delete();
		}
	}
}
