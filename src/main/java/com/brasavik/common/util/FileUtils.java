/*
 * Resolves and creates app cache directories and also measures, deletes and reads files.
 * getDiskCacheDir prefers <external storage>/Android/data/<package>/cache/<uniqueName> while
 * storage is mounted and the directory can be made, otherwise <internal cache>/<uniqueName>.
 * getCacheFile builds on that to hand out a file that exists on disk. New cache roots get an empty
 * ".nomedia" file through createNoMediaFile. getFolderSize and deleteRecursively walk directory
 * trees recursively, and readAssetAsString loads an APK asset as text.
 */
package com.brasavik.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作的工具类
 */
public class FileUtils {

    /**
     * 获取文件的大小
     */
    public static final long getFolderSize(File file) {
        long size = 0L;
        // A missing or null file counts as 0 bytes.
        if (file == null || !file.exists()) return 0L;
        if (file.isFile()) {
            size = file.length();
        } else if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
            // listFiles returns null for unreadable directories, which then add nothing to the
            // total.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += getFolderSize(child);
                }
            }
        }
        return size;
    }

    /**
     * get disk cache directory
     */
    public static final File getDiskCacheDir(Context context, String uniqueName) {
        // The fixed "cache" goes in as the first-level directory and the caller's name becomes the
        // child directory under it.
        File targetDir = getExternalCacheDir(context, "cache", uniqueName);
        if (targetDir != null) return targetDir;
        return getInternalCacheDir(context, uniqueName);
    }

    /**
     * get cache file
     */
    public static final File getCacheFile(Context context, String uniqueName, String fileName) {
        File dir = getDiskCacheDir(context, uniqueName);
        if (dir != null) {
            File file = new File(dir.getAbsolutePath(), fileName);
            if (!file.exists()) {
                try {
                    // An existing file is returned as is, so callers may receive a file that
                    // already has content.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Callers get null both when no directory is available and when the file
                    // cannot be created.
                    return null;
                }
            }
            return file;
        }
        return null;
    }

    /**
     * get internal cache directory
     */
    public static final File getInternalCacheDir(Context context, String uniqueName) {
        File targetDir;
        if (TextUtils.isEmpty(uniqueName)) {
            targetDir = context.getCacheDir();
        } else {
            targetDir = new File(context.getCacheDir(), uniqueName);
        }
        // ".nomedia" is only written when this call creates the directory.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
            createNoMediaFile(targetDir);
        }
        return targetDir;
    }

    /**
     * get external cache directory
     */
    public static File getExternalCacheDir(Context context, String uniqueName, String childName) {
        File targetDir = null;
        if (StorageUtils.isExternalStorageMounted()) {
            File baseDir = new File(Environment.getExternalStorageDirectory(), "Android");
            File dataDir = new File(baseDir, "data");
            File appDir = new File(dataDir, context.getPackageName());
            targetDir = new File(appDir, uniqueName);
            // Any failure to create the base directory makes targetDir null, which sends
            // getDiskCacheDir to internal storage.
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                targetDir = null;
            } else {
                // Runs for both existing and newly made base directories; the child directory
                // below does not get its own marker.
                createNoMediaFile(targetDir);
            }
        }
        if (targetDir != null) {
            if (TextUtils.isEmpty(childName)) {
                return targetDir;
            }
            // The child directory's mkdirs result is not checked, so the returned path may not
            // exist.
            targetDir = new File(targetDir, childName);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
        }
        return targetDir;
    }

    /**
     * delete the file/folder recursively
     */
    public static final boolean deleteRecursively(File file) {
        boolean deleted = false;

        if (file == null || !file.exists()) return false;

        if (file.isFile()) {
            deleted = file.delete();
        } else if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
            // Files named "." or ".." are never descended into, which keeps the walk inside the
            // tree.
            File files[] = file.listFiles();

            if (files == null || files.length == 0) {
                file.delete();
            }

            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }

            // Children are removed first, because File.delete only succeeds on an empty directory.
            file.delete();
            // For a directory the result is true once the walk has run; only plain files report
            // the real delete outcome.
            deleted = true;
        }

        return deleted;
    }

    /**
     * read the asset as string
     */
    public static String readAssetAsString(Context context, String assetName) {
        String result = "";
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream is = context.getAssets().open(assetName)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, numRead);
            }
            // Bytes are decoded with the platform default charset; on an IOException the method
            // returns "".
            result = new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * create the no media file under dir (not show in the image browser)
     */
    private static void createNoMediaFile(File dir) {
        try {
            // Failures are ignored because the marker only keeps media scanners out of the
            // directory.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
        }
    }
}
