/*
 * Calls the plug-in bridge the way the game's scripts do, on a real game activity. It covers
 * profile fetching and its error dialog, mission upload and listing, the event flag and score, and
 * the menu bar. It also covers toasts, the progress dialog, connectivity, the expansion file and
 * the process helper. The bridge's menu bar lives in static fields, so they are cleared before
 * each test. The server is reset, and a session key is stored on the device only when a test signs
 * in. Calls that touch views are posted to the main looper, so tests run it idle before checking.
 */
package jp.co.dravovel.spw.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.menu.SPWMenuBar;
import jp.co.dravovel.spw.Device;
import jp.co.dravovel.spw.SPWManager;
import jp.co.dravovel.spw.StartActivity;
import jp.co.dravovel.spw.dialog.ShowProgressDialog;
import jp.miroro.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** The plug-in bridge as the game's scripts call it on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh game
     * activity.
     */
    private final UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // A new process: the bridge's menu bar is made anew for this game activity.
        for (String name : new String[] {"menuLayout", "menuBar"}) {
            // Without clearing these static fields, the bridge would keep the bar built for an
            // earlier test's activity.
            Field f = SPWUnityManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        server = GameServer.get();
        server.reset();
        server.addUser("taro", "secret", "Taro", 5, true);
        Device.ready();
    }

    private SPWUnityManager signedIn() {
        // The key is stored before the manager is made, since the manager is expected to pick it
        // up then.
        Device.storeSessionKey(server.login("taro"));
        return new SPWUnityManager(game);
    }

    @Test
    public void profileAndItsErrorDialog() {
        SPWUnityManager unity = new SPWUnityManager(game);
        unity.getUserProf(true);
        // The server was reset, so no key the device holds is a known session, and the call
        // answers NOT_LOGGED_IN (-3).
        assertEquals(-3, unity.getHttpStatus());
        assertFalse(unity.isLogin());
        unity.ShowUserProfileDialog();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Device.message(d).startsWith("ユーザー情報の取得に"));
        // The dialog status reads 0 while the dialog is open and 1 once its positive button is
        // pressed.
        assertEquals(0, unity.getDialogStatus());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, unity.getDialogStatus());

        unity = signedIn();
        unity.getUserProf(true);
        assertEquals(1, unity.getHttpStatus());
        assertTrue(unity.isLogin());
        // The server sends liv as the string "5", yet the expected JSON holds the number 5, with
        // liv ahead of nick.
        assertEquals("{\"liv\":5,\"nick\":\"Taro\"}", unity.getUserProfileJson());

        // A failing server answers with no body: a bad reply.
        server.status = 503;
        // With status 503 the server answers with an empty body; the manager is expected to report
        // -101 and drop the signed-in state.
        unity.getUserProf(true);
        assertEquals(-101, unity.getHttpStatus());
        assertFalse(unity.isLogin());
    }

    @Test
    public void missionsAreSentKeptAcrossARestartAndErased() {
        SPWUnityManager unity = signedIn();
        unity.putScore(new int[] {3, 7});
        assertEquals(1, unity.getHttpStatus());
        assertEquals(2, server.users.get("taro").missions.size());
        unity.listMiss();
        String list = "[{\"date\":\"0\",\"id\":\"3\"},{\"date\":\"0\",\"id\":\"7\"}]";
        assertEquals(list, unity.getListMissJson());

        // A new activity and manager still list missions 3 and 7, because they are kept on the
        // server for the session carried by the device.
        SPWUnityManager restarted = new SPWUnityManager(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        restarted.listMiss();
        assertEquals(list, restarted.getListMissJson());

        // This second manager works only if it reads the key that the earlier calls left current,
        // since each of those calls rotated it.
        SPWManager spw = new SPWManager(game);
        spw.addMission(9);
        // A null score sends only mission 9, which was queued by addMission.
        spw.putScore(null);
        assertTrue(server.users.get("taro").missions.containsKey("9"));
        spw.dbg_getClearedMission();
        assertTrue(spw.getListMissJson().contains("\"id\":\"9\""));
        spw.dbg_erasureMission();
        assertEquals(1, spw.getHttpStatus());
        assertTrue(server.users.get("taro").missions.isEmpty());
        unity.listMiss();
        assertEquals("[]", unity.getListMissJson());

        // "stale" is not in the server's sessions, so the upload is expected to fail with -102 and
        // the list to be empty.
        Device.storeSessionKey("stale");
        spw = new SPWManager(game);
        spw.putScore(new int[] {11});
        assertEquals(-102, spw.getHttpStatus());
        spw.getClearedMission();
        assertEquals("[]", spw.getListMissJson());
    }

    @Test
    public void gameEventFlagAndScore() {
        SPWUnityManager unity = signedIn();
        // checkDate keeps the same key and answers date "0" while the event flag is off.
        unity.checkGameEvent();
        assertEquals(1, unity.getHttpStatus());
        assertFalse(unity.isGameEvent());
        server.event = true;
        unity.checkGameEvent();
        assertTrue(unity.isGameEvent());
        unity.gameEvent(1200, 13);
        assertEquals(1, unity.getHttpStatus());
        assertTrue(server.log.contains("insertBall 1200 13"));
    }

    @Test
    public void menuBarShowsHidesShadesAndOpensThePortal() {
        SPWUnityManager unity = new SPWUnityManager(game);
        // A second manager on the same activity must not add a second bar, which the lookup below
        // would otherwise find.
        new SPWUnityManager(game);
        idle();
        Button button = game.findViewById(R.id.spw_btn_toggle_menu);
        SPWMenuBar bar = (SPWMenuBar) button.getParent().getParent().getParent();
        assertEquals(View.GONE, bar.getVisibility());
        unity.showMenubar();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        View filter = game.findViewById(R.id.spw_bar_filter);
        // Pressing shades the filter with 0x44000000 (black at alpha 0x44), and releasing clears
        // it to 0; the release also queues opening the portal.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0x44000000, ((ColorDrawable) filter.getBackground()).getColor());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, ((ColorDrawable) filter.getBackground()).getColor());
        idle();
        assertEquals("http://www.vendor.example/spsp/", shadowOf(game).getNextStartedActivity().getDataString());
        unity.hideMenubar();
        idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, where the bridge does its view and dialog
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastProgressDialogAndConnection() {
        SPWUnityManager unity = new SPWUnityManager(game);
        unity.ShowToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        unity.showProgressDialog("title", "message");
        idle();
        // Another screen's progress dialog leaves this one's alone.
        new ShowProgressDialog(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        assertEquals(1, unity.getProgressStatus());
        assertTrue(unity.wait_dismiss());
        unity.dismissProgressDialog();
        idle();
        assertEquals(0, unity.getProgressStatus());
        assertFalse(unity.wait_dismiss());
        unity.Trace("trace");
        assertTrue(unity.isConnect());
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(unity.isConnect());
    }

    @Test
    public void expansionFileAndProcess() throws Exception {
        SPWUnityExpansionFile ex = new SPWUnityExpansionFile(game);
        // Preferences are cleared before a new instance is made, so it starts with an empty path
        // and not-downloaded; setIsDownload persists, as the next instance shows.
        game.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().clear().commit();
        ex = new SPWUnityExpansionFile(game);
        assertEquals("", ex.getFilePath());
        assertFalse(ex.IsDownload());
        ex.setIsDownload(true);
        assertTrue(new SPWUnityExpansionFile(game).IsDownload());
        File dir = new File(game.getFilesDir(), "data");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/a.bin").createNewFile();
        ex.deleteDirectory(dir.getPath());
        assertFalse(dir.exists());

        Device device = new Device(false);
        device.start(StartActivity.class);
        SPWUnityProcManager proc = new SPWUnityProcManager(game);
        // StartActivity is running on the device, so the process check is true; after close,
        // reStart is expected to start StartActivity again.
        assertTrue(proc.getProcess());
        device.close();
        proc.reStart();
        assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
