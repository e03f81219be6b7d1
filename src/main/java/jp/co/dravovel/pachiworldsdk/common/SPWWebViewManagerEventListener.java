package jp.co.dravovel.pachiworldsdk.common;

import java.util.EventListener;
import java.util.HashMap;

/**
 * WebView 上の処理結果を通知するリスナ
 */
public interface SPWWebViewManagerEventListener extends EventListener {
    /**
     * 成功
     *
     * @param params 結果URL ("URL") とそのパラメータ
     */
    void onSuccess(HashMap<String, String> params);

    /**
     * 失敗
     *
     * @param exception SPWException 例外
     */
    void onFailure(SPWException exception);
}
