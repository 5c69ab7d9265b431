/*
 * Maps a Uri to a file path. File URIs give their path directly, other URIs are looked up through
 * the content resolver's media DATA column, and null comes back when the query yields no cursor or
 * no row.
 */
package com.brasavik.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * file:// 或 content:// 地址转文件路径，失败返回 null
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
