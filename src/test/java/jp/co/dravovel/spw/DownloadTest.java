package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

import jp.co.dravovel.spw.plugin.SPWUnityExpansionFile;
import jp.miroro.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The expansion (OBB) file download from the WiFi dialog, against the stand-in download server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String OBB = "main.4.jp.miroro.obb";
    static final long SIZE = 859350999L;

    @Rule
    public TemporaryFolder serverFiles = new TemporaryFolder();
    private final Device device = new Device(false);
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.get();
        server.reset();
        server.obbDir = serverFiles.getRoot();
        Device.ready();
    }

    @After
    public void tearDown() {
        device.close();
    }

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
        assertTrue(Device.message(device.waitDialog(600000)).contains("ダウンロードが完了しました"));
        assertTrue(server.log.contains("collect/dlstart "));
        assertTrue(server.log.contains("collect/dlend "));
        device.tap("OK");
        assertTrue(device.until(() -> device.top() instanceof UnityPlayerActivity, 10000));
        String path = new SPWUnityExpansionFile(device.top()).getFilePath();
        assertEquals(new File(Device.obbDir(), OBB).getPath(), new File(path).getPath());
        assertEquals(SIZE, new File(path).length());
        assertFalse(new File(path + ".tmp").exists());
    }

    @Test
    public void partialFileIsResumedFromItsLength() throws Exception {
        GameServer.sparse(new File(serverFiles.getRoot(), "101/" + OBB), SIZE);
        GameServer.sparse(new File(Device.obbDir(), OBB + ".tmp"), SIZE - 4096);
        toTheWifiDialogAsTrial();
        device.tap("はい");
        device.waitDialog(120000);
        assertTrue(server.log.contains("obb 101/" + OBB + " bytes=" + (SIZE - 4096) + "-" + SIZE));
        assertEquals(SIZE, new File(Device.obbDir(), OBB).length());
    }

    @Test
    public void fileOfAnotherSizeIsANetworkErrorAndYesGoesBackToTheWifiDialog() throws Exception {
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
        Device.freeSpace(100L << 20);
        try {
            toTheWifiDialogAsTrial();
            device.tap("はい");
            assertTrue(Device.message(device.waitDialog(60000)).startsWith("空き容量が不足しています"));
        } finally {
            Helpers.checkLowStorage(Device.obbDir(), 0);
        }
    }

    @Test
    public void noNetworkIsANetworkError() {
        toTheWifiDialogAsTrial();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("インターネットに接続できませんでした"));
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("obb")));
    }
}
