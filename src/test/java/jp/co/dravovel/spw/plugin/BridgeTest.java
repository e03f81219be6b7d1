package jp.co.dravovel.spw.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;

import jp.co.dravovel.spw.Device;
import jp.co.dravovel.spw.StartActivity;
import jp.miroro.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The plug-in bridge as the game's scripts call it on the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    private static void idle() {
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
        assertEquals(1, unity.getProgressStatus());
        assertTrue(unity.wait_dismiss());
        unity.dismissProgressDialog();
        idle();
        assertEquals(0, unity.getProgressStatus());
        unity.Trace("trace");
        assertTrue(unity.isConnect());
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(unity.isConnect());
    }

    @Test
    public void expansionFileAndProcess() throws Exception {
        SPWUnityExpansionFile ex = new SPWUnityExpansionFile(game);
        assertEquals("", ex.getFilePath());
        assertFalse(ex.IsDownload());
        ex.setIsDownload(true);
        assertTrue(new SPWUnityExpansionFile(game).IsDownload());
        File dir = new File(game.getFilesDir(), "data");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/a.bin").createNewFile();
        ex.deleteDirectory(dir.getPath());
        assertFalse(dir.exists());

        Device.ready();
        Device device = new Device(false);
        device.start(StartActivity.class);
        SPWUnityProcManager proc = new SPWUnityProcManager(game);
        assertTrue(proc.getProcess());
        device.close();
        proc.reStart();
        assertEquals(StartActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
