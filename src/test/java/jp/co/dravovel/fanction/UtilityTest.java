/*
 * Robolectric tests for shared helpers: the user-agent lookup returning its first answer again,
 * the alert dialog manager reporting which button was pressed for two-, three- and one-button
 * dialogs, dialogs reappearing on a recreated activity, and the HTTP retry dialog giving null when
 * the user declines. Dialogs and callbacks are posted to the main looper, so each test drains it
 * explicitly with idle() before checking results.
 */
package jp.co.dravovel.fanction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.HashMap;

import garbevia.test.jarTest;
import jp.co.dravovel.fanction.net.HttpConection;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.spw.Device;
import jp.co.dravovel.spw.extension.news.NewsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh, fully set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs all work queued on the main looper; posted dialogs and callbacks appear only after
     * this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userAgentIsReadOnceAndCached() {
        // An array so the anonymous listeners can store results that the test reads afterwards.
        String[] got = new String[2];
        UserAgentManager.getUserAgent(activity, new UserAgentEventListener() {
            public void onSuccess(HashMap<String, String> params) { got[0] = params.get("UserAgent"); }
            public void onFailure(SPWException e) { fail(); }
        });
        // The first lookup answers only after the UI thread has run.
        idle();
        assertNotNull(got[0]);
        // With no idle() before the check, the test passes only if this second call answers at
        // once with the same value.
        UserAgentManager.getUserAgent(activity, new UserAgentEventListener() {
            public void onSuccess(HashMap<String, String> params) { got[1] = params.get("UserAgent"); }
            public void onFailure(SPWException e) { fail(); }
        });
        assertEquals(got[0], got[1]);
    }

    @Test
    public void alertDialogReportsThePressedButton() {
        AlertDialogManager dialogs = new AlertDialogManager(activity);
        dialogs.show("title", "message", "left", "right");
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Before any tap the status is WAIT.
        assertEquals(AlertDialogManager.DialogStatus.WAIT, dialogs.getDialogStatus());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AlertDialogManager.DialogStatus.NEGATIVE, dialogs.getDialogStatus());
        // Three labels add a neutral button, which the next tap presses.
        dialogs.show("title", "message", "left", "center", "right");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(AlertDialogManager.DialogStatus.NEUTRAL, dialogs.getDialogStatus());
        // Showing again lets the new tap decide the status, here NEGATIVE right after NEUTRAL.
        dialogs.show("title", "message", "left", "center", "right");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AlertDialogManager.DialogStatus.NEGATIVE, dialogs.getDialogStatus());
        // A single label gives a positive button.
        dialogs.show("title", "message", "ok");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AlertDialogManager.DialogStatus.POSITIVE, dialogs.getDialogStatus());
        assertEquals("HOGE!", jarTest.hoge());
    }

    @Test
    public void alertAndNewsDialogsComeBackOnTheNewActivityAfterARotation() {
        // Kept as a controller so the test can recreate the activity the way a rotation does.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AlertDialogManager dialogs = new AlertDialogManager(screen.get());
        dialogs.show("title", "message", "left", "right");
        NewsDialog.newInstance(screen.get()).show(screen.get().getFragmentManager(), "news");
        idle();
        // Recreate destroys the activity and builds a new one; both dialogs must be shown again on
        // the new one.
        screen.recreate();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("message", shadowOf(d).getMessage());
        // The dialog's context must wrap the new activity, not the destroyed one.
        assertSame(screen.get(), ((ContextWrapper) d.getContext()).getBaseContext());
        // Device finds the showing news dialog by its close button.
        Dialog news = new Device(false).newsDialog();
        assertSame(screen.get(), ((ContextWrapper) news.getContext()).getBaseContext());
        // The re-shown dialog still reports to the manager created before the recreate.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(AlertDialogManager.DialogStatus.NEGATIVE, dialogs.getDialogStatus());
    }

    @Test
    public void failedRequestAsksToRetryAndNoGivesUp() throws Exception {
        HttpConection http = new HttpConection(activity);
        // Starts non-null so the final assertNull shows the call really returned null.
        byte[][] result = {new byte[0]};
        // The call waits for the user's answer, so it runs on its own thread while this thread
        // drives the main looper; port 1 on localhost is expected to refuse the connection.
        Thread caller = new Thread(() -> result[0] = http.showretryhttpdialog("通信中", "http://localhost:1/"), "caller");
        caller.start();
        AlertDialog retry = null;
        // Polls up to 2000 rounds of at least 5 ms each for a showing dialog titled 通信エラー.
        for (int i = 0; i < 2000 && retry == null; i++) {
            idle();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && "通信エラー".equals(String.valueOf(shadowOf(d).getTitle()))) retry = d;
            Thread.sleep(5);
        }
        assertNotNull(retry);
        // The negative button is the answer that gives up the retry.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Keeps draining the looper until the caller thread returns.
        for (int i = 0; i < 2000 && caller.isAlive(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertNull(result[0]);
    }
}
