/*
 * Process-wide static settings (debug flag, main activity, shortcut class name and icon) that the
 * other helpers read. The same class makes a one-time launcher shortcut, searches for files
 * recursively, and checks the network and version info. setMainActivity has to run before
 * createShortCut, isConnectNetwork, getPackageName and the version getters, since they use the
 * stored activity. An instance also acts as a step throttle through laststep and waittime.
 */
package jp.rennetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppUtility {
    /**
     * laststep is the millisecond time of the last step that loopWait allowed, and waittime is the
     * minimum gap in milliseconds.
     */
    public long laststep;
    public int waittime;
    private static boolean isDebug = false;
    private static Activity mActivity = null;
    private static final String kSHORT_CUT = "kSHORT_CUT";
    private static String mClassname = "";
    /**
     * A value of -1 means no icon has been set.
     */
    private static int mIconresource = -1;

    public static final void setDebug(boolean flg) {
        isDebug = flg;
    }

    public static final void setMainActivity(Activity activity) {
        mActivity = activity;
    }

    public static final void setClassNameString(String name) {
        mClassname = name;
    }

    public static final void setIconResource(int resource) {
        mIconresource = resource;
    }

    /**
     * The checks run in order (activity, class name, icon), and only the first missing one is
     * logged. That log shows only while debug is on.
     */
    public static final void createShortCut() {
        if (mActivity == null) {
            AppHelper.loge("createShortCut", "setMainActivity()に値をセットしてください");
        } else if (mClassname == "") {
            AppHelper.loge("createShortCut", "setClassNameString()に値をセットしてください");
        } else if (mIconresource == -1) {
            AppHelper.loge("createShortCut", "setIconResource()に値をセットしてください");
        } else {
            SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
            // A flag in the activity's private preferences keeps the broadcast to a single send.
            // It is committed before sending, so a failed broadcast is never retried.
            boolean isCreated = prefs.getBoolean(kSHORT_CUT, false);
            if (!isCreated) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(kSHORT_CUT, true);
                edit.commit();
                Intent shortcutIntent = new Intent();
                shortcutIntent.setClassName(mActivity, mClassname);
                // Below KitKat, the target intent also gets the MAIN action and the LAUNCHER
                // category.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    shortcutIntent.setAction(Intent.ACTION_MAIN);
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mActivity.getTitle());
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(mActivity, mIconresource);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra("duplicate", false);
                mActivity.sendBroadcast(intent);
            }
        }
    }

    public static final List<File> getFilesOfDirectory(File dir, String fileNamePart) {
        List<File> result;
        File[] files;
        // Skips any path containing "root" and any path with 10 or more split("/") pieces.
        // "/a/b/c/d/e/f/g/h/i" splits into an empty piece plus nine names, which makes 10, so it
        // is skipped. This caps the search depth.
        if (!dir.exists() || !dir.isDirectory() || dir.getAbsolutePath().contains("root") || dir.getAbsolutePath().split("/").length >= 10) {
            result = Collections.emptyList();
        } else if ((files = dir.listFiles()) != null) {
            result = new ArrayList<>(Arrays.asList(files));
        } else {
            result = new ArrayList<>();
        }
        List<File> filteredResult = new ArrayList<>();
        for (File file : result) {
            // The whole absolute path is matched, ignoring case, so a folder whose name contains
            // the part makes all its entries match. With the part "obb", /x/Android/obb/main.1.pkg
            // matches.
            if (file.getAbsolutePath().toLowerCase().contains(fileNamePart.toLowerCase())) {
                AppHelper.logi("fileSearch", "Found :" + file);
                filteredResult.add(file);
            }
        }
        // Matches from this folder come first, followed by each subfolder's results in listing
        // order.
        List<File> furtherResults = new ArrayList<>();
        for (File file : result) {
            if (file.isDirectory()) {
                furtherResults.addAll(getFilesOfDirectory(file, fileNamePart));
            }
        }
        filteredResult.addAll(furtherResults);
        return filteredResult;
    }

    public static boolean isConnectNetwork() {
        Context context = mActivity;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // False when no activity is set or there is no active network.
            if (networkInfo != null && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUtilityDebug() {
        return isDebug;
    }

    public static String getPackageName() {
        // Throws NullPointerException if setMainActivity has not been called.
        return mActivity.getPackageName();
    }

    public static int getVersionCode() {
        PackageManager pm = mActivity.getPackageManager();
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        PackageManager pm = mActivity.getPackageManager();
        // Returns an empty string when the package lookup fails.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void setWaitTime(int time) {
        this.waittime = time;
    }

    /**
     * Returns 0 and moves laststep to now when at least waittime ms have passed, or when the clock
     * went back. Otherwise it returns -1. With waittime 16 and laststep 1000, a call at 1010 gives
     * -1, and a call at 1020 gives 0 and sets laststep to 1020.
     */
    public int loopWait() {
        // Yields so that other threads get a turn when this is polled in a tight loop.
        Thread.yield();
        long diff = System.currentTimeMillis() - this.laststep;
        if (diff >= this.waittime || diff < 0) {
            this.laststep = System.currentTimeMillis();
            return 0;
        }
        return -1;
    }
}
