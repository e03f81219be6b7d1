/*
 * Runs the app as a user would, with settings read from system properties through opt. It fills
 * GameServer with users, version, event and ad settings and a sparse expansion file, may put the
 * file on the device too, then starts StartActivity once per run. play steps the device and
 * answers each screen from one comma-separated tap queue, whose first entry is the permission
 * answer and whose signin: entries fill the sign-in form. When the game starts, game calls the
 * plug-in bridges with the commands in the game property. gameOnly skips the launcher and starts
 * the game with a session key.
 */
package jp.co.dravovel.spw;


import android.app.Activity;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.spw.plugin.SPWUnityExpansionFile;
import jp.co.dravovel.spw.plugin.SPWUnityManager;
import jp.co.dravovel.spw.plugin.SPWUnityProcManager;
import jp.miroro.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/**
 * The start: opens the app (StartActivity) under Robolectric, its host, and plays the user with
 * the taps given on the command line, printing each screen. Not a test: it asserts nothing.
 * See README.md for its options.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Every option is a system property; an absent one takes the default given at the call.
     */
    static String opt(String name, String def) {
        return System.getProperty(name, def);
    }

    @Test
    public void start() throws Exception {
        // The device's part: storage is mounted.
        Device.mount();
        if (!opt("server", "on").equals("off")) {
            GameServer server = GameServer.get();
            // Each comma-separated user is five colon-separated fields passed to addUser in order,
            // as in the default taro:secret:Taro:5:member. The fourth must parse as an int, and
            // the fifth equal to member sets the flag.
            for (String u : opt("users", "taro:secret:Taro:5:member").split(",")) {
                String[] f = u.split(":");
                server.addUser(f[0], f[1], f[2], Integer.parseInt(f[3]), f[4].equals("member"));
            }
            server.version = opt("serverVersion", "1.0.0");
            server.forceUpdate = opt("force", "0").equals("1");
            server.event = opt("event", "0").equals("1");
            server.adName = opt("ad", "ad1.jpg");
            // An empty ad name gets no image bytes; any other name gets a generated 200 by 300
            // JPEG.
            server.adImage = server.adName.isEmpty() ? new byte[0] : GameServer.jpeg(200, 300);
            // The download server holds the game's expansion file (sparse).
            server.obbDir = new File("target/standin-obb");
            // The path is relative, so the folder sits under the working directory. serverObbSize
            // lets the server's copy take another length, as the 1000-byte case in DownloadTest
            // does.
            GameServer.sparse(new File(server.obbDir, "101/main.4.jp.miroro.obb"), Long.parseLong(opt("serverObbSize", "859350999")));
        }
        if (opt("obb", "0").equals("1")) {
            // The device's part: its storage already holds the expansion file.
            File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.miroro");
            GameServer.sparse(new File(dir, "main.4.jp.miroro.obb"), 859350999L);
            System.out.println("[device] storage holds " + dir + "/main.4.jp.miroro.obb");
        }
        Deque<String> taps = new ArrayDeque<>(Arrays.asList(opt("taps", "").split(",")));
        // The first tap entry is always the permission answer, and only "deny" refuses. For
        // example, taps=deny,いいえ,OK leaves いいえ and OK for the dialogs. With taps unset, the split
        // yields one empty string, so the queue ends up empty.
        String perm = taps.poll();
        if (!opt("gameOnly", "").isEmpty()) {
            // The game alone, with a signed-in user.
            Device.storeSessionKey(GameServer.get().login(opt("gameOnly", "")));
            Device device = new Device(true);
            game(device, device.start(UnityPlayerActivity.class));
            return;
        }
        int runs = Integer.parseInt(opt("runs", "1"));
        // Every run gets a new Device but shares one queue, so a later run uses whatever taps an
        // earlier one left.
        for (int run = 1; run <= runs; run++) {
            Device device = new Device(true);
            System.out.println("[user] opens the app (run " + run + ")");
            device.start(StartActivity.class);
            // Game commands run only when play reports that the game started and the game property
            // is set.
            if (play(device, taps, "deny".equals(perm)) && !opt("game", "").isEmpty()) game(device, device.top());
        }
    }

    /** The game's scripts' part: the plug-in bridge called on the game's activity. */
    private static void game(Device device, Activity activity) {
        SPWUnityManager unity = new SPWUnityManager(activity);
        SPWUnityExpansionFile ex = new SPWUnityExpansionFile(activity);
        SPWUnityProcManager proc = new SPWUnityProcManager(activity);
        device.step();
        System.out.println("[game] process flag: " + proc.getProcess());
        String path = ex.getFilePath();
        System.out.println("[game] expansion file: " + path + " (" + new File(path).length() + " bytes), downloaded: " + ex.IsDownload());
        unity.getUserProf(true);
        System.out.println("[game] getUserProf: status " + unity.getHttpStatus() + ", login " + unity.isLogin() + ", " + unity.getUserProfileJson());
        // Commands are comma-separated and their arguments colon-separated: putScore:10:20 sends
        // the scores 10 and 20. gameEvent needs two int arguments, and toast and progress take
        // their text from the colon fields.
        for (String command : opt("game", "").split(",")) {
            String[] c = command.split(":");
            switch (c[0]) {
                case "putScore":
                    unity.putScore(Arrays.stream(c).skip(1).mapToInt(Integer::parseInt).toArray());
                    System.out.println("[game] putScore " + Arrays.toString(Arrays.copyOfRange(c, 1, c.length)) + ": status " + unity.getHttpStatus());
                    break;
                case "listMiss":
                    unity.listMiss();
                    System.out.println("[game] listMiss: status " + unity.getHttpStatus() + ", " + unity.getListMissJson());
                    break;
                case "checkGameEvent":
                    unity.checkGameEvent();
                    System.out.println("[game] checkGameEvent: status " + unity.getHttpStatus() + ", event " + unity.isGameEvent());
                    break;
                case "gameEvent":
                    unity.gameEvent(Integer.parseInt(c[1]), Integer.parseInt(c[2]));
                    System.out.println("[game] gameEvent " + c[1] + " " + c[2] + ": status " + unity.getHttpStatus());
                    break;
                case "showMenubar":
                case "hideMenubar":
                    if (c[0].equals("showMenubar")) unity.showMenubar(); else unity.hideMenubar();
                    // The bar is read after a step, once the call has reached the view.
                    device.step();
                    View bar = activity.findViewById(R.id.spw_bar_filter);
                    System.out.println("[game] " + c[0] + ": menu bar " + (bar.isShown() ? "shown" : "hidden"));
                    break;
                case "tapMenu":
                    System.out.println("[user] taps the menu bar's button");
                    activity.findViewById(R.id.spw_btn_toggle_menu).performClick();
                    device.step();
                    break;
                case "toast":
                    unity.ShowToast(c[1]);
                    device.step();
                    System.out.println("[game] toast shown: " + ShadowToast.getTextOfLatestToast());
                    break;
                case "progress":
                    unity.showProgressDialog(c[1], c[2]);
                    device.step();
                    System.out.println("[game] showProgressDialog: status " + unity.getProgressStatus() + ", showing " + unity.wait_dismiss());
                    unity.dismissProgressDialog();
                    device.step();
                    System.out.println("[game] dismissProgressDialog: status " + unity.getProgressStatus());
                    break;
                case "reStart":
                    proc.reStart();
                    device.step();
                    break;
                // An unknown command is printed, and the remaining commands still run.
                default:
                    System.out.println("[game] unknown command " + command);
            }
        }
    }

    /** Plays the user until the run ends; true when the game started. */
    private static boolean play(Device device, Deque<String> taps, boolean deny) throws Exception {
        // The deadline is 20 * 60 * 1000 = 1,200,000 ms from now.
        long end = System.currentTimeMillis() + 20 * 60 * 1000;
        while (System.currentTimeMillis() < end) {
            device.step();
            Activity top = device.top();
            if (top == null) {
                System.out.println("[result] the app ended");
                return false;
            }
            if (top instanceof UnityPlayerActivity) {
                System.out.println("[result] the game started (UnityPlayerActivity)");
                return true;
            }
            // Only a checker that is not finishing gets an answer.
            if (top instanceof SPWPermissionChecker && !top.isFinishing()) {
                device.answerPermissions(!deny);
                continue;
            }
            // The news dialog covers the sign-in page.
            boolean news = device.newsDialog() != null;
            if (!news && device.webPage() != null) {
                // Only a signin: entry is used here: signin:taro:secret becomes
                // user=taro&password=secret. Any other next entry ends the run rather than being
                // spent on the page.
                if (taps.isEmpty() || !taps.peek().startsWith("signin:")) {
                    System.out.println("[result] waiting at the sign-in page: no sign-in left");
                    return false;
                }
                String[] f = taps.poll().split(":");
                device.submitWebForm("user=" + f[1] + "&password=" + f[2]);
                continue;
            }
            if (news || device.dialog() != null) {
                // A signin: entry stays reserved for the page, so reaching one at a dialog ends
                // the run instead of tapping a label by that name.
                if (taps.isEmpty() || taps.peek().startsWith("signin:")) {
                    System.out.println("[result] waiting at this dialog: no tap left");
                    return false;
                }
                device.tap(taps.poll());
                continue;
            }
            // Nothing to act on yet, so there is a short pause before the next step.
            Thread.sleep(5);
        }
        System.out.println("[result] still running after 20 minutes");
        return false;
    }
}
