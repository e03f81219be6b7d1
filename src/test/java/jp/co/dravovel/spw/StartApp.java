package jp.co.dravovel.spw;


import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import jp.miroro.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

/**
 * The start: opens the app (StartActivity) under Robolectric, its host, and plays the user with
 * the taps given on the command line, printing each screen. Not a test: it asserts nothing.
 * See README.md for its options.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static String opt(String name, String def) {
        return System.getProperty(name, def);
    }

    @Test
    public void start() throws Exception {
        // The device's part: storage is mounted.
        Device.mount();
        if (!opt("server", "on").equals("off")) {
            GameServer server = GameServer.get();
            for (String u : opt("users", "taro:secret:Taro:5:member").split(",")) {
                String[] f = u.split(":");
                server.addUser(f[0], f[1], f[2], Integer.parseInt(f[3]), f[4].equals("member"));
            }
            server.version = opt("serverVersion", "1.0.0");
            server.forceUpdate = opt("force", "0").equals("1");
            server.event = opt("event", "0").equals("1");
            server.adName = opt("ad", "");
            server.adImage = server.adName.isEmpty() ? new byte[0] : GameServer.jpeg(200, 300);
        }
        if (opt("obb", "0").equals("1")) {
            // The device's part: its storage already holds the expansion file.
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.miroro");
            GameServer.sparse(new File(dir, "main.4.jp.miroro.obb"), 859350999L);
            System.out.println("[device] storage holds " + dir + "/main.4.jp.miroro.obb");
        }
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(opt("taps", "").split(",")));
        String perm = taps.poll();
        int runs = Integer.parseInt(opt("runs", "1"));
        for (int run = 1; run <= runs; run++) {
            Device device = new Device(true);
            System.out.println("[user] opens the app (run " + run + ")");
            device.start(StartActivity.class);
            play(device, taps, "deny".equals(perm));
        }
    }

    private static void play(Device device, Deque<String> taps, boolean deny) throws Exception {
        long end = System.currentTimeMillis() + 20 * 60 * 1000;
        while (System.currentTimeMillis() < end) {
            device.step();
            Activity top = device.top();
            if (top == null) {
                System.out.println("[result] the app ended");
                return;
            }
            if (top instanceof UnityPlayerActivity) {
                System.out.println("[result] the game started (UnityPlayerActivity)");
                return;
            }
            if (top instanceof SPWPermissionChecker && !top.isFinishing()) {
                device.answerPermissions(!deny);
                continue;
            }
            if (!taps.isEmpty() && taps.peek().startsWith("signin:") && device.webPage() != null) {
                String[] f = taps.poll().split(":");
                device.submitWebForm("user=" + f[1] + "&password=" + f[2]);
                continue;
            }
            AlertDialog d = device.dialog();
            if (d != null) {
                if (taps.isEmpty() || taps.peek().startsWith("signin:")) {
                    System.out.println("[result] waiting at this dialog: no tap left");
                    return;
                }
                device.tap(taps.poll());
                continue;
            }
            Thread.sleep(5);
        }
        System.out.println("[result] still running after 20 minutes");
    }
}
