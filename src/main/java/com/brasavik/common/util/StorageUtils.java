package com.brasavik.common.util;

import android.os.Environment;

import java.text.DecimalFormat;

public class StorageUtils {

    /**
     * get file size string format
     * @param size file szie
     * @param getInteger only get integer or with float format
     */
    public static String formatFileSize(long size, boolean getInteger) {
        DecimalFormat df;
        if (getInteger) {
            df = new DecimalFormat("#0");
        } else {
            df = new DecimalFormat("#.00");
        }
        String string = "";
        // Zero prints "0M"; negative sizes fall through to the KB branch.
        if (size == 0) {
            string = "0M";
        } else if (size < 1024 && size > 0) {
            string = df.format((double) size) + "B";
        } else if (size < 1048576) {
            string = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            string = df.format((double) size / 1048576) + "M";
        } else {
            string = df.format((double) size / 1073741824) + "G";
        }
        return string;
    }

    /**
     * is the external storage available for read/write
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only media does not.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
