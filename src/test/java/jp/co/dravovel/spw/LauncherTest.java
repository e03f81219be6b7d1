package jp.co.dravovel.spw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Device device = new Device(true);

    private void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void trialStartRunsTheAdScreenToTheWifiDialog() {
        grant();
        device.start(StartActivity.class);
        AlertDialog member = device.waitDialog(10000);
        assertTrue(Device.message(member).contains("あと3回"));
        device.tap("いいえ");
        device.tap("OK");
        AlertDialog wifi = device.waitDialog(60000);
        assertEquals("注意", Device.title(wifi));
    }
}
