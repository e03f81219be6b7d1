/*
 * Follows StartActivity from launch to each of its end points: the permission and storage error
 * dialogs, the trial dialogs, the download offer, the sign-in page and the game. Tests that use
 * Device.mount answer the permission request through answerPermissions, while those using
 * Device.ready go on without it. The first dialog's remaining count follows the stored trial
 * count: no file shows あと3回, 1 shows あと2回, 2 shows あと1回, and 3 skips the trial dialog for sign-in.
 * tearDown closes the device after every test.
 */
package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import jp.miroro.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Device device = new Device(false);

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void deniedPermissionEndsAtThePermissionErrorDialog() {
        // After Device.mount alone, the permission answer here is a refusal. After the error
        // dialog's OK, no activity stays on top, meaning the app has ended.
        Device.mount();
        device.start(StartActivity.class);
        device.answerPermissions(false);
        assertEquals("パーミッション取得エラー", Device.title(device.waitDialog(10000)));
        device.tap("OK");
        assertTrue(device.until(() -> device.top() == null, 10000));
    }

    @Test
    public void permissionCheckerAnswersWhenNothingIsMissingAndRefusesACancelledRequest() {
        Device.ready();
        SPWPermissionChecker granted = Robolectric.buildActivity(SPWPermissionChecker.class).setup().get();
        // With nothing missing, the checker finishes at once with result 1. An empty permission
        // result, as from a cancelled request, gives 2. getIntExtra's default of 0 makes a missing
        // extra fail both checks.
        assertTrue(granted.isFinishing());
        assertEquals(1, shadowOf(granted).getResultIntent().getIntExtra("result", 0));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SPWPermissionChecker cancelled = Robolectric.buildActivity(SPWPermissionChecker.class).setup().get();
        cancelled.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(2, shadowOf(cancelled).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void unmountedStorageEndsAtTheStorageErrorDialog() {
        Device.ready();
        // Storage is unmounted after ready. The app shows the same message start as the
        // low-storage download case, and OK ends the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        device.start(StartActivity.class);
        assertTrue(Device.message(device.waitDialog(10000)).startsWith("空き容量が不足しています"));
        device.tap("OK");
        assertTrue(device.until(() -> device.top() == null, 10000));
    }

    @Test
    public void trialStartShowsTheBundledAdAndEndsAtTheExitDialog() {
        Device.mount();
        device.start(StartActivity.class);
        device.answerPermissions(true);
        assertTrue(Device.message(device.waitDialog(10000)).endsWith("あと3回"));
        device.tap("いいえ");
        // After いいえ on the trial dialog, the next dialog has a single OK button.
        assertEquals("[OK]", Device.labels(device.waitDialog(10000)));
        device.tap("OK");
        AlertDialog wifi = device.waitDialog(60000);
        assertTrue(Device.message(wifi).endsWith("ダウンロードを開始しますか？"));
        // By the time the download offer shows, the bundled ad image is 420 wide and the gauge
        // stands at 100.
        assertEquals(420, device.adImage.getWidth());
        assertEquals(100, device.adGauge);
        device.tap("いいえ");
        assertEquals("終了", Device.title(device.waitDialog(10000)));
        device.tap("OK");
        assertTrue(device.until(() -> device.top() == null, 10000));
        // A trial run never passes through SPWAuthActivity.
        assertFalse(device.started.contains("SPWAuthActivity"));
    }

    @Test
    public void trialGameStartIsCountedAndEndsTheLauncher() throws Exception {
        Device.ready();
        // The expansion file is already in place and the count is 1. Starting the game writes 2 to
        // the count file. The stack holding only UnityPlayerActivity shows the launcher's
        // activities have finished.
        GameServer.sparse(new File(Device.obbDir(), "main.4.jp.miroro.obb"), 859350999L);
        Device.writeTrialCount("1");
        device.start(StartActivity.class);
        assertTrue(Device.message(device.waitDialog(10000)).endsWith("あと2回"));
        device.tap("いいえ");
        device.tap("OK");
        assertTrue(device.until(() -> device.top() instanceof UnityPlayerActivity && device.stack.size() == 1, 60000));
        assertEquals("2", Files.readString(Device.trialCountFile().toPath()));
    }

    @Test
    public void thirdTrialGoesToSignInWithTheNews() throws Exception {
        Device.ready();
        // A count of 3 skips the trial check dialog and opens SPWAuthActivity, with the news
        // dialog over it that must be closed before the form is sent. After sign-in, the
        // advertisement screen runs before the download offer.
        Device.writeTrialCount("3");
        GameServer server = GameServer.get();
        server.reset();
        server.addUser("taro", "secret", "Taro", 5, true);
        device.start(StartActivity.class);
        assertTrue(device.until(() -> device.newsDialog() != null, 20000));
        assertFalse(device.started.contains("ShowTrialMemberCheckDialog"));
        assertTrue(device.top() instanceof SPWAuthActivity);
        device.tap("閉じる");
        device.submitWebForm("user=taro&password=secret");
        assertTrue(Device.message(device.waitDialog(60000)).endsWith("ダウンロードを開始しますか？"));
        assertTrue(device.started.contains("SPWAdvertisementActivity"));
    }

    @Test
    public void debugTrialResetClearsTheCountAndSessionKeyOnlyOnYes() throws Exception {
        Device.ready();
        // DEBUG in the settings adds the reset dialog before the trial dialog. The finally block
        // sets it back so later tests run without it.
        Device.settings().setProperty("DEBUG", "true");
        try {
            Device.writeTrialCount("2");
            Device.storeSessionKey("old");
            device.start(StartActivity.class);
            AlertDialog reset = device.waitDialog(10000);
            assertEquals("体験版Debug", Device.title(reset));
            // はい removes both the count file and the stored session key, so the count restarts at
            // あと3回.
            device.tap("はい");
            assertTrue(Device.message(device.waitDialog(10000)).endsWith("あと3回"));
            assertFalse(Device.trialCountFile().exists());
            assertNull(Device.storedSessionKey());

            Device.writeTrialCount("2");
            // A second Device answering いいえ keeps the stored count of 2, shown as あと1回.
            Device again = new Device(false);
            again.start(StartActivity.class);
            again.waitDialog(10000);
            again.tap("いいえ");
            assertTrue(Device.message(again.waitDialog(10000)).endsWith("あと1回"));
            again.close();
        } finally {
            Device.settings().setProperty("DEBUG", "false");
        }
    }

    @Test
    public void fileCheckGoesToTheWifiDialogWithoutTheFileAndToTheGameWithIt() throws Exception {
        Device.ready();
        StartActivity start = device.start(StartActivity.class);
        device.waitDialog(10000);
        // Called directly after the first dialog. With no file, the check passes through
        // SPWFileCheckActivity to ShowWiFiDialog and leaves DOWNLOAD_PATH reading as the empty
        // default.
        start.startFileCheck();
        assertTrue(device.until(() -> device.started.contains("ShowWiFiDialog"), 30000));
        assertTrue(device.started.contains("SPWFileCheckActivity"));
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("DOWNLOAD_PATH", ""));

        File obb = GameServer.sparse(new File(Device.obbDir(), "main.4.jp.miroro.obb"), 859350999L);
        // With the file present, the second check starts the game and DOWNLOAD_PATH names that
        // file. Both sides go through File, so their path strings compare in the same form.
        start.startFileCheck();
        assertTrue(device.until(() -> device.top() instanceof UnityPlayerActivity, 30000));
        String path = RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("DOWNLOAD_PATH", "");
        assertEquals(obb.getPath(), new File(path).getPath());
    }
}
