/*
 * Renders text as a square QR code bitmap with a logo painted over its centre. ZXing encodes the
 * content as UTF-8 at the highest error correction level, so the code can still be read with the
 * centre covered. The module matrix is then turned into black and white ARGB pixels, and a square
 * centre region is copied from a scaled logo instead. On an encoding error the result is null.
 */
package com.brasavik.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码的工具类
 */
public class QrCodeUtils {

    // LOGO宽度的一半
    private static int logoSize = 50;

    /**
     * create a qr code picture with logo
     */
    public static Bitmap createQrCodeWithLogo(String content, int qrWidth, Bitmap logo) {
        // The shared static half-width is recomputed on every call: qrWidth 500 gives 50, so the
        // logo covers about 100x100 pixels.
        logoSize = qrWidth / 10;
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别
            BitMatrix bitMatrix = new QRCodeWriter().encode(
                    content, BarcodeFormat.QR_CODE, qrWidth, qrWidth, hints);
            int width = bitMatrix.getWidth();// 读取生成二维码的宽
            int height = bitMatrix.getHeight();// 读取生成二维码的长
            int[] pixels = new int[width * height];
            // 中心点的坐标
            int x = width / 2;
            int y = height / 2;
            Matrix m = new Matrix();
            // Scale factors stretch the logo to exactly 2*logoSize on each side, whatever its
            // original aspect ratio.
            float sx = (float) 2 * logoSize / logo.getWidth();
            float sy = (float) 2 * logoSize / logo.getHeight();
            m.setScale(sx, sy);
            Bitmap logoScale = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m,
                    false);
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // Strict bounds: with x = y = 250 and logoSize 50, columns and rows 201 to 299
                    // take logo pixels.
                    if (j > x - logoSize && j < x + logoSize && i > y - logoSize && i < y + logoSize) {
                        // Offsets map the region onto the scaled logo: j = 201 reads column 1 and
                        // j = 299 reads column 99.
                        pixels[i * width + j] = logoScale.getPixel(j - x + logoSize, i - y + logoSize);
                    } else {
                        if (bitMatrix.get(j, i)) {
                            // 记录黑块信息
                            pixels[i * width + j] = 0xff000000;
                        } else {
                            pixels[i * width + j] = 0xffffffff;
                        }
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Stride equals width because pixels is a row-major width*height array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
