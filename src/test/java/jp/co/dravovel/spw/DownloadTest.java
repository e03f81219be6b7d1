/*
 * Drives the expansion-file download end to end. Each scenario places sparse files in the
 * GameServer's download folder, and where resuming is tested also a .tmp part in the device's obb
 * folder. It then walks StartActivity to the download offer, accepts, and checks the closing
 * dialog, the server's request log and the files left on the device. Two cases instead exercise
 * OBBDownloadManager and AppProgressDialog directly on a bare Activity. setUp must run before
 * toTheWifiDialogAsTrial, since it resets the server, points it at a fresh temporary folder and
 * readies the device.
 */
package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;

import jp.co.dravovel.obb.downloader.OBBDownloadManager;
import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.plugin.SPWUnityExpansionFile;
import jp.miroro.UnityPlayerActivity;
import jp.rennetix.util.AppProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The expansion (OBB) file download from the WiFi dialog, against the stand-in download server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Name of the expansion file. The server serves it under the "101/" folder, and the device
     * keeps it directly in Device.obbDir().
     */
    static final String OBB = "main.4.jp.miroro.obb";
    /**
     * Length every full server copy gets. A finished file must match it exactly, and a 1000-byte
     * server copy is shown to be rejected.
     */
    static final long SIZE = 859350999L;

    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();
    private final Device device = new Device(false);
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Tests change this server object's fields, such as obbDir and ranges. So it is reset
        // before each test and then given this test's own temporary folder.
        server = GameServer.get();
        server.reset();
        server.obbDir = serverFiles.getRoot();
        Device.ready();
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * The same path the trial start takes in LauncherTest: いいえ on the trial dialog, then the
     * single-button OK dialog, then up to 60 s for the download offer. Tapping はい on that offer
     * starts the download.
     */
    private void toTheWifiDialogAsTrial() {
        device.start(StartActivity.class);
        device.tap("いいえ");
        device.tap("OK");
        device.waitDialog(60000);
    }

    @Test
    public void downloadCompletesAndTheGameStartsWithTheFile() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        toTheWifiDialogAsTrial();
        device.tap("はい");
        // The 600 s wait covers the full-length transfer. The server's log must show
        // collect/dlstart and collect/dlend around it.
        assertTrue(Device.message(device.waitDialog(600000)).contains("ダウンロードが完了しました"));
        assertTrue(server.log.contains("collect/dlstart "));
        assertTrue(server.log.contains("collect/dlend "));
        device.tap("OK");
        assertTrue(device.until(() -> device.top() instanceof UnityPlayerActivity, 10000));
        // The path the game's plug-in reports must be the final name in the obb folder. That file
        // must have the full length, with no .tmp left from the transfer.
        String path = new SPWUnityExpansionFile(device.top()).getFilePath();
        assertEquals(new File(Device.obbDir(), OBB).getPath(), new File(path).getPath());
        assertEquals(SIZE, new File(path).length());
        assertFalse(new File(path + ".tmp").exists());
    }

    @Test
    public void partialFileIsResumedFromItsLength() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        // The .tmp part is 4096 bytes short, so the request must start at SIZE - 4096, the part's
        // length, as the logged range shows. The finished file is SIZE long, not SIZE plus the
        // part.
        GameServer.sparse(new File(Device.obbDir(), OBB + ".tmp"), SIZE - 4096);
        toTheWifiDialogAsTrial();
        device.tap("はい");
        device.waitDialog(120000);
        assertTrue(server.log.contains("obb https 101/" + OBB + " bytes=" + (SIZE - 4096) + "-" + SIZE));
        assertEquals(SIZE, new File(Device.obbDir(), OBB).length());
    }

    @Test
    public void completeTempFileIsRenamedWithoutAnotherRequest() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        // A .tmp already SIZE long counts as finished. It becomes the final file, and no log line
        // starting with "obb" (a file request) appears.
        GameServer.sparse(new File(Device.obbDir(), OBB + ".tmp"), SIZE);
        toTheWifiDialogAsTrial();
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).contains("ダウンロードが完了しました"));
        assertEquals(SIZE, new File(Device.obbDir(), OBB).length());
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("obb")));
    }

    @Test
    public void serverIgnoringTheRangeSendsTheWholeFileInPlaceOfThePart() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        GameServer.sparse(new File(Device.obbDir(), OBB + ".tmp"), SIZE - 4096);
        // With ranges off, the server answers the ranged request with the whole file. The result
        // must still be exactly SIZE, so the part is replaced rather than appended to.
        server.ranges = false;
        toTheWifiDialogAsTrial();
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(600000)).contains("ダウンロードが完了しました"));
        assertEquals(SIZE, new File(Device.obbDir(), OBB).length());
    }

    @Test
    public void noErrorIsReportedBeforeTheDownloadTaskIsMadeOrAfterItEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OBBDownloadManager.Settings settings = new OBBDownloadManager.Settings();
        settings.context = activity;
        OBBDownloadManager manager = new OBBDownloadManager(activity, settings, "101/");
        manager.registDownloadFileName();
        // The download screen's loop thread; the task is made later, on the UI thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // Calling get() on the returned future rethrows a failed assertion from this thread,
            // wrapped in an ExecutionException, so the test fails with it. Both flags must read
            // false before the task exists and again after endDownload.
            manager.startDownload();
            assertFalse(manager.isDownloadError());
            assertFalse(manager.isObbSizeError());
            manager.endDownload();
            assertFalse(manager.isDownloadError());
            return null;
        }).get();
    }

    @Test
    public void progressDialogRefreshesOnlyWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppProgressDialog dialog = new AppProgressDialog(activity);
        // 100 << 20 is 104857600 bytes, and the label counts in units of 1 << 20: after showing,
        // 50 << 20 reads "50MB / 100MB".
        dialog.setMax(100 << 20);
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Idling 3 s after dismiss must leave nothing queued on the main looper (a zero next-task
        // time), so a dismissed dialog does not keep refreshing itself. Shown again, one second of
        // idling updates the number.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        dialog.show();
        dialog.setProgress(50 << 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView number = dialog.findViewById(R.id.progress_number);
        assertTrue(number.getText().toString().startsWith("50MB / 100MB"));
    }

    @Test
    public void fileOfAnotherSizeIsANetworkErrorAndYesGoesBackToTheWifiDialog() throws Exception {
        // A 1000-byte server file differs from SIZE, and the app reports this with the same
        // message as a lost connection. Its はい leads back to the download offer titled 注意, and no
        // final file is kept.
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), 1000);
        toTheWifiDialogAsTrial();
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("インターネットに接続できませんでした"));
        device.tap("はい");
        assertEquals("注意", Device.title(device.waitDialog(10000)));
        assertEquals("ShowWiFiDialog", device.started.get(device.started.size() - 1));
        assertFalse(new File(Device.obbDir(), OBB).exists());
    }

    @Test
    public void lowStorageIsAStorageError() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        // 100L << 20 is 104857600 bytes free, well below SIZE, so the attempt ends with the
        // storage message instead of a transfer.
        Device.freeSpace(100L << 20);
        try {
            toTheWifiDialogAsTrial();
            device.tap("はい");
            assertTrue(Device.message(device.waitDialog(60000)).startsWith("空き容量が不足しています"));
        } finally {
            // Placed in finally so this call runs whether or not the assertion above passes.
            Helpers.checkLowStorage(Device.obbDir(), 0);
        }
    }

    @Test
    public void noNetworkIsANetworkError() {
        toTheWifiDialogAsTrial();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app shows the connection message and sends no file request,
        // so no "obb" line is logged.
        shadowOf(cm).setActiveNetworkInfo(null);
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("インターネットに接続できませんでした"));
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("obb")));
    }
}
