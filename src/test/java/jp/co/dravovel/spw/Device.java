package jp.co.dravovel.spw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dravovel.pachiworldsdk.R;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import jp.co.dravovel.spw.extension.advertisement.SPWAdvertisementView;
import jp.rennetix.util.AppProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.GameServer;

/**
 * The Android host's part under Robolectric: starts the activities the app asks for, hands each
 * child's result back to its parent, gives SurfaceViews their surface, and shows what is on the
 * screen. The user's part (taps) is given by the caller.
 */
public class Device {
    /** The running activities, launcher first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /** Browser (ACTION_VIEW) URLs the app opened, in order. */
    public final List<String> opened = new ArrayList<>();
    /** Activity classes started, in order. */
    public final List<String> started = new ArrayList<>();
    /** The banner the last ad screen showed, and its gauge when it ended. */
    public Bitmap adImage;
    public int adGauge;
    private Dialog shown;
    private long clock = System.currentTimeMillis();
    private String progress = "";
    private long progressShown;
    private final boolean print;

    public Device(boolean print) {
        this.print = print;
    }

    public <T extends Activity> T start(Class<T> cls) {
        return launch(cls, new Intent(), null);
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent, Intent request) {
        started.add(cls.getSimpleName());
        if (print) System.out.println("[screen] " + cls.getSimpleName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requests.add(request);
        View ad = c.get().findViewById(R.id.advertisement);
        if (ad instanceof SPWAdvertisementView) {
            SurfaceHolder holder = ((SPWAdvertisementView) ad).getHolder();
            ((SPWAdvertisementView) ad).surfaceCreated(holder);
        }
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One turn of the host: runs posted UI work, starts asked-for activities, returns results. */
    public void step() {
        // The main looper's clock follows the real one, so work posted with a delay runs in time.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        showProgress();
        if (top() == null || startAskedFor(top())) return;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
                return;
            }
        }
    }

    /** Starts what the app asked for (Robolectric keeps one list of started activities for all). */
    private boolean startAskedFor(Activity top) {
        ShadowActivity sa = shadowOf(top);
        ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
        if (next == null) return false;
        sa.getNextStartedActivity();
        Intent intent = next.intent;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            opened.add(intent.getDataString());
            if (print) System.out.println("[browser] opens " + intent.getDataString());
        } else if (intent.getComponent() != null) {
            // (Without a component it is the system's permission dialog: see answerPermissions.)
            launch(classOf(intent), intent, next.requestCode >= 0 ? intent : null);
        }
        return true;
    }

    /** Prints the download progress dialog's text, at most once a second. */
    private void showProgress() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!print || !(d instanceof AppProgressDialog) || !d.isShowing()) return;
        TextView number = d.findViewById(R.id.progress_number);
        TextView percent = d.findViewById(R.id.progress_percent);
        String text = number.getText().toString().replace('\n', ' ') + " " + percent.getText();
        if (!text.equals(progress) && System.currentTimeMillis() - progressShown >= 1000) {
            progress = text;
            progressShown = System.currentTimeMillis();
            System.out.println("[progress] " + text);
        }
    }

    /** Closes every activity still running, so no loop thread outlives the run. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.get(stack.size() - 1).get().finish();
            finish(stack.size() - 1);
        }
    }

    /** The user answers the system's permission request of SPWPermissionChecker. */
    public void answerPermissions(boolean grant) {
        if (!until(() -> top() instanceof SPWPermissionChecker, 10000)) throw new IllegalStateException("no permission request");
        SPWPermissionChecker checker = (SPWPermissionChecker) top();
        String[] asked = shadowOf(checker).getLastRequestedPermission().requestedPermissions;
        if (print) System.out.println("[user] " + (grant ? "grants " : "denies ") + Arrays.toString(asked));
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        checker.onRequestPermissionsResult(1, asked, results);
        step();
    }

    /** The device's state most runs need: permissions granted, external storage mounted. */
    public static void ready() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mount();
    }

    public static File obbDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.miroro");
    }

    public static File trialCountFile() {
        return new File(obbDir(), "sub.1.spw.obb");
    }

    public static void writeTrialCount(String count) throws Exception {
        obbDir().mkdirs();
        Files.writeString(trialCountFile().toPath(), count);
    }

    public static void storeSessionKey(String skey) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                .edit().putString("SESSION_KEY", skey).commit();
    }

    public static String storedSessionKey() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE).getString("SESSION_KEY", null);
    }

    /** The app's settings (spw.properties) as loaded; a test may change a value and put it back. */
    public static Properties settings() throws Exception {
        SPWProperties.getProperty("DEBUG");
        Field f = SPWProperties.class.getDeclaredField("s_properties");
        f.setAccessible(true);
        return (Properties) f.get(null);
    }

    /** External storage mounted, with the Android/obb folder a device has and 16 GB free. */
    public static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android/obb").mkdirs();
        freeSpace(16L << 30);
    }

    /** The free space the external storage reports. */
    public static void freeSpace(long bytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) + 1000, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Intent request = requests.remove(i);
        Activity a = c.get();
        c.pause();
        View ad = a.findViewById(R.id.advertisement);
        if (ad instanceof SPWAdvertisementView) {
            SPWAdvertisementView view = (SPWAdvertisementView) ad;
            view.surfaceDestroyed(view.getHolder());
            adImage = view.images == null ? null : view.images[0];
            adGauge = SPWAdvertisementView.gaugeCapCnt;
            if (print && adImage != null) {
                System.out.println("[ad] image " + adImage.getWidth() + "x" + adImage.getHeight() + ", gauge " + adGauge + "/" + SPWAdvertisementView.GAGE_MAX);
            }
        }
        c.stop().destroy();
        if (print) System.out.println("[end] " + a.getClass().getSimpleName());
        // The result goes to the launcher, the one activity here that asks for results.
        if (request != null && i > 0) {
            ShadowActivity sa = shadowOf(a);
            shadowOf(stack.get(0).get()).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the host until the condition holds; false after the timeout. */
    public boolean until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user's browser part of a page the app shows in its WebView (WebView renders nothing
     * here): posts the form to the page and hands the URL it is sent on to to the WebView's client.
     */
    public void submitWebForm(String form) throws Exception {
        WebView[] web = new WebView[1];
        if (!until(() -> (web[0] = webPage()) != null, 60000)) {
            throw new IllegalStateException("no web page");
        }
        String url = shadowOf(web[0]).getLastLoadedUrl();
        if (print) System.out.println("[web] " + url + " <- " + form.replaceAll("password=[^&]*", "password=***"));
        String next;
        try {
            next = GameServer.submit(url, form);
        } catch (IOException e) {
            if (print) System.out.println("[web] page not reached: " + e);
            shadowOf(web[0]).getWebViewClient().onReceivedError(web[0], WebViewClient.ERROR_CONNECT, e.toString(), url);
            return;
        }
        if (next == null) {
            // The page answered with itself (a wrong password): the browser shows it again.
            if (print) System.out.println("[web] the sign-in page shows again");
            return;
        }
        if (print) System.out.println("[web] sent on to " + next);
        shadowOf(web[0]).getWebViewClient().shouldOverrideUrlLoading(web[0], next);
    }

    /** The app's WebView with a page loaded, or null. */
    public WebView webPage() {
        WebView w = top() == null ? null : (WebView) find(top().getWindow().getDecorView(), v -> v instanceof WebView);
        return w != null && shadowOf(w).getLastLoadedUrl() != null ? w : null;
    }


    /** The dialog with buttons now showing, or null. */
    public AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing() || button(d, null) == null) return null;
        if (print && d != shown) {
            shown = d;
            System.out.println("[dialog] " + title(d) + " | " + message(d).replace('\n', ' ') + " | " + labels(d));
        }
        return d;
    }

    /** The news dialog (NewsDialog, its own layout with two buttons) now showing, or null. */
    public Dialog newsDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.findViewById(R.id.news_button_close) == null) continue;
            if (print && d != shown) {
                shown = d;
                System.out.println("[dialog] NewsDialog | " + labels(d));
            }
            return d;
        }
        return null;
    }

    /** Runs the host until a dialog with buttons shows, then returns it. */
    public AlertDialog waitDialog(long millis) {
        until(() -> dialog() != null, millis);
        return dialog();
    }

    /** The user presses the button with the given label on the showing dialog. */
    public void tap(String label) {
        Dialog news = newsDialog();
        Dialog d = news != null ? news : waitDialog(30000);
        if (d == null) throw new IllegalStateException("no dialog for " + label);
        Button b = button(d, label);
        if (b == null) throw new IllegalStateException("no button " + label + " on " + labels(d));
        if (print) System.out.println("[tap] " + label);
        b.performClick();
        step();
    }

    public static String title(AlertDialog d) {
        CharSequence t = shadowOf(d).getTitle();
        return t == null ? "" : t.toString();
    }

    public static String message(AlertDialog d) {
        ShadowAlertDialog s = shadowOf(d);
        if (s.getMessage() != null && s.getMessage().length() > 0) return s.getMessage().toString();
        // The dialog activities add their message as a text view without an id.
        View v = find(d.getWindow().getDecorView(), t -> t instanceof TextView && t.getId() == View.NO_ID);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The first view in the tree that matches. */
    static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String labels(Dialog d) {
        StringBuilder b = new StringBuilder();
        for (Button btn : buttons(d)) b.append("[").append(btn.getText()).append("]");
        return b.toString();
    }

    /** The buttons the dialog shows, left to right. */
    private static List<Button> buttons(Dialog d) {
        List<Button> list = new ArrayList<>();
        if (d instanceof AlertDialog) {
            for (int w : new int[] {Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_POSITIVE}) {
                Button btn = ((AlertDialog) d).getButton(w);
                if (btn != null && btn.getVisibility() == View.VISIBLE) list.add(btn);
            }
        } else {
            // A dialog with its own layout (NewsDialog): its buttons in the layout's order.
            find(d.getWindow().getDecorView(), v -> {
                if (v instanceof Button) list.add((Button) v);
                return false;
            });
        }
        return list;
    }

    private static Button button(Dialog d, String label) {
        for (Button btn : buttons(d)) {
            if (label == null || label.contentEquals(btn.getText())) return btn;
        }
        return null;
    }
}
