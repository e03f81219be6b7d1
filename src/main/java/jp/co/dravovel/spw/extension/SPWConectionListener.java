/*
 * A callback pair for the advertisement requests: onSuccess receives string parameters taken from
 * a reply, and onFailure receives an error code from -100 to -102.
 */
package jp.co.dravovel.spw.extension;

import java.util.EventListener;
import java.util.HashMap;

public interface SPWConectionListener extends EventListener{
    public abstract void onSuccess(HashMap<String, String> param);
    public abstract void onFailure(int err_code);
}
