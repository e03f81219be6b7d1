package jp.co.dravovel.fanction;

import java.util.EventListener;
import java.util.HashMap;

/**
 * ProgressDialogFragment、ProgressDialog のライフサイクルイベントのリスナーです。
 * このインターフェースを実装するクラスをコンストラクタの引数に渡すことで、
 * Activity 側でイベントをコールバックとして走らせることができる仕組みです。
 *
 * @see ProgressDialogFragment
 *
 */
public interface ProgressDialogEventListener extends EventListener {
	/**
	 * ダイアログのライフサイクルイベントが呼び出されたときに呼び出されます。
	 *
	 * @param params ステータス文字列
	 *
	 * @see ProgressDialogFragment#onCreateDialog
	 * @see ProgressDialogFragment#onDestroy
	 */
	void onResult(HashMap<String, String> params);
}
