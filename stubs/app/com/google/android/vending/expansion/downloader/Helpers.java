/*
 * Stand-in for the expansion-file downloader library's Helpers (no registry serves it):
 * only the members this app calls, doing the real work on the device's file system.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Helpers {
    private static boolean sLowStorage = false;

    /** Free bytes on the file system holding the given path. */
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    /** Sets the low-storage flag: true when fewer than the needed bytes are free. */
    public static void checkLowStorage(File root, long needed) {
        sLowStorage = getAvailableBytes(root) < needed;
    }

    public static boolean isLowStorage() {
        return sLowStorage;
    }

    /** True when the app's obb folder holds fileName with exactly fileSize bytes. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
