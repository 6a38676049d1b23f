/*
 * Adds up the bytes under the app's internal and external cache directories by walking each tree
 * recursively, then writes the total as one short text with a unit. The helpers keep no state, so
 * each call measures again from disk.
 */
package com.yx.sanhai.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes of the app's cache folders.
 */
public class MyDataCleanManager {

    /**
     * The internal and external cache folders together, as readable text such as "1.2MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        // A missing directory counts as 0. This also covers getExternalCacheDir returning null
        // when shared storage is unavailable.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null on an I/O error or when the path is not a directory; that subtree
        // then adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * One decimal place in the largest unit that keeps the number at 1 or more, e.g. 1258291 gives
     * "1.2MB"; under 1 KB the bytes are given, e.g. "512Byte".
     */
    private static String getFormatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + "Byte";
        }
        double value = size / 1024.0;
        int unit = 0;
        // The unit index stops at TB, so 2048 TB stays "2048.0TB" instead of running past the
        // array.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
