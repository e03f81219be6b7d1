package jp.co.dravovel.fanction;

import java.util.EventListener;
import java.util.HashMap;

/**
 * タイマー時間のイベント終了を返すリスナーです。
 * このインターフェースを実装するクラスを作成し、実装メソッドの中で処理を記述してください。
 *
 * @see InformTime
 */
interface InformTimeEventListener extends EventListener {
    /**
     * タイマー時間にイベントに関する結果が得られたときに呼び出されます。
     *
     * @param params
     *     HashMap ステータス文字列
     */
	void onResult(HashMap<String, String> params);
}
