/*
 * Reports whether shared storage is mounted for writing; a read-only mount counts as unavailable.
 */
package com.zallato.center.utils;

import android.os.Environment;

public class ExternalStorage {

    /**
     * True when shared storage is mounted for reading and writing.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
