/*
 * Static helpers around Glide: load and display both run a prepared bitmap request into an
 * ImageView, and the path helpers turn absolute local paths into file URLs or File models.
 */
package com.brasavik.common.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Glide 加载图片的辅助方法
 */
public class GlideHelper {

    public static <T> Target<Bitmap> load(BitmapRequestBuilder<T, Bitmap> builder, ImageView imageView) {
        return builder.into(imageView);
    }

    public static <T> Target<Bitmap> display(BitmapRequestBuilder<T, Bitmap> builder, ImageView imageView) {
        return load(builder, imageView);
    }

    /**
     * 本地路径转为可加载的地址，网络地址原样返回
     */
    public static String getUrl(String path) {
        if (path != null && path.startsWith("/")) {
            return toFileUrl(path);
        }
        return path;
    }

    public static String toFileUrl(String path) {
        return "file://" + path;
    }

    public static File toGlideModel(String path) {
        return new File(path);
    }
}
