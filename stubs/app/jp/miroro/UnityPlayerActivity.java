/*
 * Stand-in for the Unity player (the game), which is a host program and is not rebuilt here.
 * StartActivity starts it by name as <package>.UnityPlayerActivity; the game's scripts' part
 * (calling the plug-in bridge on this activity) is played by the start example and the tests.
 */
package jp.miroro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
