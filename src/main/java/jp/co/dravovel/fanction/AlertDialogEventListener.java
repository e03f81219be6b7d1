/*
 * Callback interface that receives an alert dialog button press as the dialog and a map holding
 * the pressed button's status.
 */
package jp.co.dravovel.fanction;

import android.content.DialogInterface;

import java.util.EventListener;
import java.util.HashMap;

public interface AlertDialogEventListener extends EventListener {
    void onClickResult(DialogInterface dialog,HashMap<String, String> params);
}
