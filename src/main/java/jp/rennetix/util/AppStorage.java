/*
 * Static helpers for external storage. They build the Android directory path, read free and total
 * space through StatFs, and find or delete OBB files named name.version.package under
 * Android/obb/. The package part comes from AppUtility.getPackageName, so
 * AppUtility.setMainActivity has to run before the OBB methods. Files with the wrong size are
 * deleted as they are found.
 */
package jp.rennetix.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;

public class AppStorage {
    public static File getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getAndroidDirectory(String root_path) {
        return root_path + "/Android/";
    }

    public static String getExternalStoragePath() {
        File root = getExternalStorageRoot();
        // With no storage root, the result is an empty string rather than null.
        String path = "";
        if (root != null) {
            path = getAndroidDirectory(root.getPath());
        }
        return path;
    }

    public static long getAvailableBytesPath(String root) {
        StatFs stat = new StatFs(root);
        // leaves a margin of four blocks
        long availableBlocks = stat.getAvailableBlocks() - 4;
        return stat.getBlockSize() * availableBlocks;
    }

    public static boolean isMountSD() {
        // True only for the MEDIA_MOUNTED state, so read-only media count as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableSize(String path) {
        StatFs fs = new StatFs(path);
        long bkSize = fs.getBlockSize();
        long avaBlocks = fs.getAvailableBlocks();
        return bkSize * avaBlocks;
    }

    public static long getSize(String path) {
        StatFs fs = new StatFs(path);
        long bkSize = fs.getBlockSize();
        long bkCount = fs.getBlockCount();
        return bkSize * bkCount;
    }

    /**
     * Returns the first readable match of exactly fileSize bytes, or null. Same-named files of
     * another size are deleted, and the search goes on.
     */
    public static File searchOBBFile(List<File> listFiles, String fileName, long fileSize) {
        for (File file : listFiles) {
            if (file.exists() && file.isFile() && file.getName().equals(fileName)) {
                if (file.length() != fileSize) {
                    AppHelper.logi("Info", "OBBのサイズが違うので削除します path[" + file.getPath() + "] size:" + file.length() + " != " + fileSize);
                    file.delete();
                } else if (file.canRead()) {
                    AppHelper.logi("Info", "OBBが見つかりました [" + file.getPath() + "]");
                    return file;
                } else {
                    AppHelper.logi("Info", "OBBの読み込み失敗しました。");
                }
            }
        }
        return null;
    }

    public static void deleteOldVersionFiles(String name, int version, long fileSize) {
        File bin = null;
        // AppUtility.getPackageName calls into the stored activity, so it throws if
        // setMainActivity was never called.
        if (AppUtility.getPackageName() != "") {
            int i = 0;
            while (true) {
                // Deletes versions 0 up to version minus 1, each with its .tmp partner. With
                // version 3, that is name.0, name.1 and name.2.
                if (i >= version) {
                    break;
                }
                bin = new File(getExternalStoragePath() + "obb/" + name + "." + Integer.toString(i) + "." + AppUtility.getPackageName());
                if (bin.exists()) {
                    bin.delete();
                }
                File tmp = new File(bin.getAbsolutePath() + ".tmp");
                if (tmp.exists()) {
                    tmp.delete();
                }
                i++;
            }
            // The current version's file, kept unless its size is wrong.
            bin = new File(getExternalStoragePath() + "obb/" + name + "." + Integer.toString(version) + "." + AppUtility.getPackageName());
            // The current version's file is removed only if it exists and its length differs from
            // fileSize.
            if (bin != null && bin.exists() && bin.length() != fileSize) {
                AppHelper.logw("AppStrage", "現バージョンのOBBだがサイズが異なるので削除");
                bin.delete();
                return;
            }
            return;
        }
        // Reached only when the package-name check fails.
        AppHelper.loge("deleteOldVersionFiles", "setClassNameString()に値をセットしてください");
    }

    /**
     * Deletes depth-first, children before the folder, because File.delete cannot remove a folder
     * that still has entries.
     */
    public static void deleteDirectory(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                AppHelper.logw("AppStrage", f.toString());
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                // listFiles gives null for a folder that cannot be read.
                for (int i = 0; files != null && i < files.length; i++) {
                    AppHelper.logw("AppStrage", files[i].toString());
                    deleteDirectory(files[i]);
                }
                f.delete();
            }
        }
    }
}
