package jp.co.dravovel.pachiworldsdk.auth;

import java.util.EventListener;

import jp.co.dravovel.pachiworldsdk.common.SPWException;

/**
 * 認証結果通知
 *
 * 認証結果を通知するリスナ
 * 
 */
public interface SPWAuthEventListener extends EventListener {
    /**
     * 認証成功
     *
     * @param authData 認証データ
     */
    void onSuccess(SPWAuthData authData);

    /**
     * 認証失敗
     *
     * @param exception SPWException 例外
     */
    void onFailure(SPWException exception);
}
