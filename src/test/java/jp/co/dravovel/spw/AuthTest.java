/*
 * Drives the app from StartActivity through Device, which plays the Android host, while GameServer
 * answers the network calls. Before each test the server is reset and given taro, who signs in,
 * and jiro, who ends at the auth error, plus an ad image; permissions are granted and storage
 * mounted. Tests cover first sign-in through the web form, reuse of the stored session key,
 * version checks, a stale key, a stopped server, a failed ad download and no network. After each
 * test every activity is closed and the server is started again, since some tests stop it.
 */
package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Sign-in, the event and version checks and the member's ad, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * print=false keeps Device quiet; true would echo screens, dialogs and taps to standard
     * output.
     */
    private final Device device = new Device(false);
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // The one shared server instance is reset and refilled before each test.
        server = GameServer.get();
        server.reset();
        server.addUser("taro", "secret", "Taro", 5, true);
        server.addUser("jiro", "secret", "Jiro", 0, false);
        server.adName = "ad7.jpg";
        server.adImage = GameServer.jpeg(100, 50);
        // Grants the phone-state and storage permissions and mounts external storage with 16 GB
        // free, so neither blocks the flow.
        Device.ready();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // Restarts the server in case the test stopped it.
        server.start();
    }

    /**
     * Answers yes to the first dialog, then posts the credentials to the sign-in page loaded in
     * the WebView.
     */
    private void memberSignsIn(String user) throws Exception {
        device.start(StartActivity.class);
        device.tap("はい");
        device.submitWebForm("user=" + user + "&password=secret");
    }

    @Test
    public void memberSignsInAndSeesTheServersAdImage() throws Exception {
        memberSignsIn("taro");
        // Sign-in reaches the dialog offering the download, after the ad screen showed the
        // server's 100-pixel-wide image.
        assertTrue(Device.message(device.waitDialog(60000)).endsWith("ダウンロードを開始しますか？"));
        assertEquals(100, device.adImage.getWidth());
        // The server log shows the ad was fetched and start-up was reported.
        assertTrue(server.log.contains("adv ad7.jpg"));
        assertTrue(server.log.contains("collect/startup "));
        assertFalse(device.started.contains("ShowNetworErrorDialog"));
        // The key the server issued is saved in preferences under SESSION_KEY.
        String skey = Device.storedSessionKey();
        assertTrue(server.sessions.containsKey(skey));

        // The next start signs in with the stored key and keeps the downloaded image.
        device.tap("いいえ");
        device.tap("OK");
        // Cleared so the checks below see only the second start's requests.
        server.log.clear();
        Device next = new Device(false);
        next.start(StartActivity.class);
        next.waitDialog(60000);
        next.close();
        // With the stored key the trial-member check is skipped, and the ad image comes from the
        // earlier download rather than the server.
        assertFalse(next.started.contains("ShowTrialMemberCheckDialog"));
        assertEquals(100, next.adImage.getWidth());
        assertFalse(server.log.contains("adv ad7.jpg"));
    }

    @Test
    public void signInAnswerWithoutALiveCountIsABadReply() {
        // A bare activity with SPWManager alone, so the WebView client can be given a result URL
        // directly.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SPWManager spw = new SPWManager(screen);
        spw.login();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) Device.find(screen.getWindow().getDecorView(), v -> v instanceof WebView);
        // The result carries UserName and SessionKey but no live count, and the manager reports
        // -101, the code SPWCollect also uses for a bad JSON reply.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "spwsdk://result?UserName=Taro&SessionKey=k");
        assertEquals(-101, spw.getWebviewStatus());
    }

    @Test
    public void nonMemberEndsAtTheAuthErrorDialog() throws Exception {
        memberSignsIn("jiro");
        // jiro's sign-in ends at the 認証エラー dialog.
        assertEquals("認証エラー", Device.title(device.waitDialog(60000)));
        device.tap("OK");
        // top() is null once Device has finished every activity, meaning the app has closed.
        assertTrue(device.until(() -> device.top() == null, 10000));
    }

    @Test
    public void newerServerVersionOffersTheUpdate() throws Exception {
        // Skips the web form by storing a valid key the server issued.
        Device.storeSessionKey(server.login("taro"));
        // With the server at 1.0.1 the update dialog comes first and the trial-member check is
        // skipped.
        server.version = "1.0.1";
        device.start(StartActivity.class);
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("新しいバージョンがあります"));
        assertEquals("[はい][いいえ]", Device.labels(device.waitDialog(0)));
        assertFalse(device.started.contains("ShowTrialMemberCheckDialog"));
        device.tap("はい");
        assertTrue(device.until(() -> device.top() == null, 10000));
        // はい opens the server's update URL, the first browser URL Device recorded.
        assertEquals(server.updateUrl, device.opened.get(0));
    }

    @Test
    public void forcedUpdateOffersOnlyDownloadOrEnd() throws Exception {
        Device.storeSessionKey(server.login("taro"));
        server.version = "1.1.0";
        // A forced update offers only download or quit; quitting closes the app without opening
        // any URL.
        server.forceUpdate = true;
        device.start(StartActivity.class);
        assertEquals("[ダウンロード][アプリ終了]", Device.labels(device.waitDialog(60000)));
        device.tap("アプリ終了");
        assertTrue(device.until(() -> device.top() == null, 10000));
        assertTrue(device.opened.isEmpty());
    }

    @Test
    public void olderServerVersionAndUnknownKeyGoToSignIn() throws Exception {
        // An unknown key with server version 0.9.9 goes straight to the sign-in page, with no
        // update dialog.
        Device.storeSessionKey("stale");
        server.version = "0.9.9";
        device.start(StartActivity.class);
        device.submitWebForm("user=taro&password=secret");
        assertTrue(Device.message(device.waitDialog(60000)).endsWith("ダウンロードを開始しますか？"));
        assertFalse(device.started.contains("ShowUpdateDialog"));
    }

    @Test
    public void serverDownShowsTheNetworkErrorAndYesRetries() throws Exception {
        Device.storeSessionKey(server.login("taro"));
        // With the server stopped, start-up shows the no-connection message; after restarting, はい
        // retries.
        server.stop();
        device.start(StartActivity.class);
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("インターネットに接続できませんでした"));
        server.start();
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).endsWith("ダウンロードを開始しますか？"));
        // Two starts of SPWAuthActivity show the retry ran the auth screen again.
        assertEquals(2, device.started.stream().filter("SPWAuthActivity"::equals).count());
    }

    @Test
    public void failedAdDownloadIsANetworkErrorAndYesRetriesTheAdScreen() throws Exception {
        Device.storeSessionKey(server.login("taro"));
        // An empty image body makes the ad download fail.
        server.adImage = new byte[0];
        device.start(StartActivity.class);
        assertTrue(Device.message(device.waitDialog(60000)).startsWith("インターネットに接続できませんでした"));
        server.adImage = GameServer.jpeg(100, 50);
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(60000)).endsWith("ダウンロードを開始しますか？"));
        // The retry reruns the ad screen, which now shows the 100-pixel image.
        assertEquals(2, device.started.stream().filter("SPWAdvertisementActivity"::equals).count());
        assertEquals(100, device.adImage.getWidth());
    }

    @Test
    public void noNetworkIsAnAuthError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, はい leads to the no-connection message and いいえ ends the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        device.start(StartActivity.class);
        device.tap("はい");
        assertTrue(Device.message(device.waitDialog(30000)).startsWith("インターネットに接続できませんでした"));
        device.tap("いいえ");
        assertTrue(device.until(() -> device.top() == null, 10000));
    }
}
