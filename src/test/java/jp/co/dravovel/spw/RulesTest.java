/*
 * Checks the rules the launcher's steps rest on: version comparison with its error and
 * forced-update cases, the trial count's file, the 80 mission slots and their JSON, the one-shot
 * timer, and the palette rewrite of PNG assets. Each case builds its object on a bare Robolectric
 * Activity and reads results back through the same classes.
 */
package jp.co.dravovel.spw;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import jp.co.dravovel.fanction.AssetResourcesManager;
import jp.co.dravovel.fanction.FileManager;
import jp.co.dravovel.pachiworldsdk.version.SPWVersionData;
import jp.co.dravovel.pachiworldsdk.version.SPWVersionResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the launcher's steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The app version goes to the result's constructor. The server version and up flag go into the
     * SPWVersionData it compares against.
     */
    private static SPWVersionResultData check(String app, String server, int up) {
        SPWVersionData data = new SPWVersionData();
        data.ver = server;
        data.up = up;
        return new SPWVersionResultData(app, data);
    }

    @Test
    public void versionComparison() {
        assertFalse(check("1.2.3", "1.2.3", 0).IsUpdate());
        assertTrue(check("1.2.3", "1.2.4", 0).IsUpdate());
        // The leftmost differing part decides: 1.3.0 is newer than 1.2.9, and 1.2.9 is not newer
        // than 1.3.5. A forced update needs up 1, and a version with only two parts or a
        // non-number part is an error.
        assertTrue(check("1.2.9", "1.3.0", 0).IsUpdate());
        assertFalse(check("1.3.5", "1.2.9", 0).IsUpdate());
        assertTrue(check("1.2.3", "1.2.4", 1).IsForceUpdate());
        assertFalse(check("1.2.3", "1.2.4", 0).IsForceUpdate());
        assertTrue(check("1.2", "1.2.4", 0).IsError());
        assertTrue(check("1.2.3", "1.x.4", 0).IsError());
        assertFalse(check("1.2.3", "1.2.4", 0).IsError());
    }

    @Test
    public void trialCountLivesInExternalStorage() {
        Device.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPWManager spw = new SPWManager(activity);
        assertEquals(0, spw.getTrialStartCount());
        spw.saveTrialStartCount(2);
        // A fresh SPWManager reads back the saved 2, so the count lives in the file, not only in
        // the object.
        assertEquals(2, new SPWManager(activity).getTrialStartCount());
        spw.removeTrialStartCount();
        assertEquals(0, spw.getTrialStartCount());
        assertFalse(Device.trialCountFile().exists());
    }

    @Test
    public void missionsAreKeptInEightySlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPWFileManager files = new SPWFileManager(activity);
        // FileManager.Save is static and is called after an instance is made with the activity.
        // Its ids 3 and 5 end up in the slots alongside the list saved below.
        new FileManager(activity);
        FileManager.Save(new ArrayList<>(Arrays.asList(3, 5)));
        // Slot id - 1 holds the id: 3 at 2, 5 at 4, 7 at 6, 80 at 79. The values 0, -1 and 81 take
        // no slot, and the repeated 5 fills one, so four slots are used and 76 stay -1.
        files.save(new ArrayList<>(Arrays.asList(5, 81, 0, -1, 80, 7)));
        List<Integer> slots = files.load();
        assertEquals(80, slots.size());
        assertEquals(Integer.valueOf(3), slots.get(2));
        assertEquals(Integer.valueOf(5), slots.get(4));
        assertEquals(Integer.valueOf(7), slots.get(6));
        assertEquals(Integer.valueOf(80), slots.get(79));
        assertEquals(76, slots.stream().filter(v -> v == -1).count());
        SPWManager spw = new SPWManager(activity);
        spw.getClearedMission();
        // getClearedMission fills the JSON with the used slots in id order, each with date "0".
        assertEquals("[{\"date\":\"0\",\"id\":\"3\"},{\"date\":\"0\",\"id\":\"5\"},{\"date\":\"0\",\"id\":\"7\"},{\"date\":\"0\",\"id\":\"80\"}]", spw.getListMissJson());
        files.erasure();
        assertEquals(80, files.load().stream().filter(v -> v == -1).count());
    }

    @Test
    public void timerEventFiresOnceAfterItsTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPWTimerEvent timer = new SPWTimerEvent(activity);
        // Two polls before the timer's time return false. After a 300 ms sleep, one poll returns
        // true and the next returns false again.
        assertFalse(timer.wait(100));
        assertFalse(timer.wait(100));
        Thread.sleep(300);
        assertTrue(timer.wait(100));
        assertFalse(timer.wait(100));
        timer.cancel();
    }

    @Test
    public void paletteSwapRewritesPlteAndItsCrc() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssetResourcesManager assets = new AssetResourcesManager(activity);
        byte[] png;
        try (InputStream in = activity.getAssets().open("advertisement/1.png")) {
            png = in.readAllBytes();
        }
        int[] table = {0x112233, 0x445566};
        assets.palleteChange(png, table);
        // The PNG signature is 8 bytes and the IHDR chunk 25 (length, type, 13 data bytes, CRC),
        // giving 33. The PLTE chunk's 4-byte length field then ends at 37, where its type begins.
        int plte = 37;
        assertEquals("PLTE", new String(png, plte, 4));
        // Each table entry becomes three palette bytes in RGB order, so 0x112233 gives 11 22 33.
        // The chunk holds just the two entries, 6 bytes.
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, Arrays.copyOfRange(png, plte + 4, plte + 10));
        CRC32 crc = new CRC32();
        crc.update(png, plte, 4 + 6);
        // The CRC covers the type and the 6 data bytes and is stored big-endian right after them.
        long stored = ((png[plte + 10] & 0xffL) << 24) | ((png[plte + 11] & 0xff) << 16) | ((png[plte + 12] & 0xff) << 8) | (png[plte + 13] & 0xff);
        assertEquals(crc.getValue(), stored);
        Bitmap bmp = assets.loadBitmap("advertisement/1.png", table);
        // loadBitmap with the same table still decodes the asset, 177 pixels wide.
        assertEquals(177, bmp.getWidth());
    }
}
