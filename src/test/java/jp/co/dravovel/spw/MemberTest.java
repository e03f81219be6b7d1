package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import jp.co.dravovel.spw.extension.advertisement.SPWAdvertisementView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private final Device device = new Device(false);

    @After
    public void tearDown() {
        device.close();
    }
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.get();
        server.reset();
        server.addUser("taro", "secret", "Taro", 5, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void memberSignsInAndSeesTheServersAdImage() throws Exception {
        server.adName = "ad7.jpg";
        server.adImage = jpeg(100, 50);
        device.start(StartActivity.class);
        device.tap("はい");
        device.submitWebForm("user=taro&password=secret");
        AlertDialog wifi = device.waitDialog(60000);
        assertEquals("注意", Device.title(wifi));
        assertTrue(device.started.contains("SPWAdvertisementActivity"));
    }
}
