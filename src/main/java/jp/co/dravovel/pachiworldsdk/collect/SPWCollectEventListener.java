package jp.co.dravovel.pachiworldsdk.collect;

import java.util.EventListener;

import jp.co.dravovel.pachiworldsdk.common.SPWException;

/**
 * 集計送信の結果を通知するリスナ
 */
public interface SPWCollectEventListener extends EventListener {
    /**
     * 成功
     *
     * @param skey 次のセッションキー
     */
    void onSuccess(String skey);

    /**
     * 失敗
     *
     * @param exception SPWException 例外
     */
    void onFailure(SPWException exception);
}
