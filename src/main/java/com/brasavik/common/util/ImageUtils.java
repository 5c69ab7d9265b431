/*
 * Bitmap helpers built around a photo compression pipeline. compressImage reads an image's size
 * and EXIF rotation, then picks a target size and a KB budget from its aspect ratio.
 * resizeAndCompress decodes a subsampled bitmap, rotates it upright and saves it as JPEG, lowering
 * quality until the budget is met. Other helpers draw a bitmap from a nickname, snapshot a view
 * and decode raw bytes.
 */
package com.brasavik.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 获取图片旋转的角度
     */
	public static int readExifRotation(String path) {
		// Orientation values other than the three plain rotations, and read failures, give 0.
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
		     e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * create a bitmap showing the end of the nick name
	 * @param width width
	 * @param height height
	 * @param nickName nick name
	 * @return bitmap
	 */
	public static Bitmap createTextBitmap(int width, int height, String nickName) {
		String text;
		if(TextUtils.isEmpty(nickName)) {
			text = "     ";
		} else if (nickName.length() >= 2) {
			// Byte lengths use the platform default charset. Example: "alexander" ends in two
			// single-byte characters and then three, so its last four, "nder", are drawn; a name
			// ending in multi-byte characters shows only its last two.
			String lastTwo = nickName.substring(nickName.length() - 2, nickName.length());
			//末尾字符均为单字节时多取几个字符
			if (lastTwo.getBytes().length == 2 && nickName.length() >= 3) {
				String lastThree = nickName.substring(nickName.length() - 3, nickName.length());
				if (lastThree.getBytes().length == 3 && nickName.length() >= 4) {
					text = nickName.substring(nickName.length() - 4, nickName.length());
				} else {
					text = lastThree;
				}
			} else {
				text = lastTwo;
			}
		} else {
			text = nickName;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); //生成指定大小的bitmap
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		p.setColor(Color.rgb(255,255,255));
		p.setTextSize(ScreenUtil.dpToPx(16.0F));
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);

		// 计算文字居中所需要的偏移量
		Paint.FontMetrics fontMetrics = p.getFontMetrics();

		canvas.drawColor(Color.rgb(29, 161, 242));
		// A baseline of centre - descent + (descent - ascent) / 2 puts the text's vertical middle
		// at height / 2, since ascent is negative.
		canvas.drawText(text, width / 2, height / 2 - fontMetrics.descent  + (fontMetrics.descent - fontMetrics.ascent) / 2, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * bitmap rotation
	 * @param bitmap source bitmap
	 * @param rotationDegree rotation degrees
	 * @return rotated bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotationDegree);

		Bitmap newBitmap = null;
		// An OutOfMemoryError falls back to returning the unrotated source.
		try {
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			//bitmap rotate failed, space's not enough
		}
		if(newBitmap == null) {
			newBitmap = bitmap;
		}
		// The source is recycled only when a distinct bitmap came back, so the returned bitmap is
		// never recycled here.
		if(bitmap != newBitmap) {
			//try recycle source bitmap
			bitmap.recycle();
		}
		return newBitmap;
	}
	
	public static Bitmap getViewBitmap(View v) {
		if (v == null) {
			return null;
		}

		// Focus and pressed state are cleared so that the snapshot shows the view at rest.
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		// The cache is drawn over opaque white; a cache built with another background colour is
		// destroyed so that it gets rebuilt.
		v.setDrawingCacheBackgroundColor(0xffffffff);
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
			return null;
		}

		// The cached bitmap is copied before the cache is destroyed and the view's cache settings
		// are restored.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);
		cacheBitmap.recycle();
		return bitmap;
	}

	/**
	 * 解析指定大小的图片
	 *
	 * @param filePath
	 *            图片文件路径
	 * @param reqWidth
	 *            图片宽
	 * @param reqHeight
	 *            图片高
	 * @return 位图对象
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int reqWidth,
	                                         int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options); // 读取图片长宽，但是不把图片加载到内存中

		// 图片真实的长度
		int height = options.outHeight;
		int width = options.outWidth;
		// 缩放比例始终等于2的n次方
		int inSampleSize = 1;
		// Doubles the sample size while both halved sides still exceed the request; for example,
		// 4000x3000 requested at 1000x750 stops at 2.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// 再按目标宽高计算缩放比例
		int heightRatio = (int) Math.ceil(options.outHeight / (float) reqHeight);
		int widthRatio = (int) Math.ceil(options.outWidth / (float) reqWidth);

		// 根据目标宽高和图片实际宽高，获取缩放比例
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {// 高度比大
				options.inSampleSize = heightRatio;
			} else { // 宽比大
				options.inSampleSize = widthRatio;
			}
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);

	}

	public static Bitmap decodeByteArray(byte[] bytes, int width, int height) {
		// 解析位图
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = width;
		o.outHeight = height;
		Bitmap resizeBmp = null;

		if (bytes != null) {
			// Null bytes give null; otherwise the whole array is decoded.
			resizeBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return resizeBmp;
	}

	/**
	 * 压缩bitmap,并且保存
	 *
	 * @param destPath
	 *            目标文件绝对路径
	 * @param bitmap
	 *            原始bitmap
	 * @param maxkb
	 *            最大限定的kb数，压缩后的大小不能超过该数
	 * @return file
	 */
	public static File saveBitmap(String destPath, Bitmap bitmap, long maxkb) {
		// destPath must contain a '/'; the part before the last one is created as the directory.
		File dir = new File(destPath.substring(0, destPath.lastIndexOf("/")));
		if (!dir.exists() && !dir.mkdirs()) {
			return null; // 目录不存在，并且目录创建失败，直接返回空文件
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Sizes are compared in whole KB by integer division, and quality steps down 100, 94, ...,
		// 10, 4, stopping at 4 even if the output is still over maxkb.
		while (os.toByteArray().length / 1024 > maxkb) {
			if (quality <= 6) { // 质量太小，不必再缩小了
				break;
			}
			os.reset();
			quality = quality - 6;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		// From here on the input bitmap is recycled, so callers must not use it after a call that
		// gets this far.
		bitmap.recycle(); // 回收bitmap
		try (FileOutputStream fo = new FileOutputStream(destPath)) {
			fo.write(os.toByteArray());
			fo.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new File(destPath);
	}

	/**
	 * 压缩图片,图片较小时直接返回原文件
	 *
	 * @param srcPath
	 *            原始文件绝对路径
	 * @param destpath
	 *            目标文件绝对路径
	 * @return 压缩后的文件file
	 */
	public static File compressImage(String srcPath, String destpath) {
		File srcFile = new File(srcPath);
		if(srcFile==null||!srcFile.exists()){
			return null;
		}


		int rotation = readExifRotation(srcPath);
		int wOrig = getImageSize(srcPath)[0]; // 原图宽
		int hOrig = getImageSize(srcPath)[1]; // 原图高
		int wNew;
		int hNew;
		if (wOrig % 2 == 1) { // 宽是奇数，+1变成偶数
			wOrig = wOrig + 1;
		}
		if (hOrig % 2 == 1) { // 高是奇数，+1变成偶数
			hOrig = hOrig + 1;
		}
		int max = wOrig > hOrig ? wOrig : hOrig;
		int min = wOrig > hOrig ? hOrig : wOrig;
		// ratio is the short side over the long side, and 0.5625 is 9/16. The first band covers
		// shapes from square to 16:9, the second up to 2:1, and the last anything longer.
		double ratio = (double) min / max;
		double tarKb;
		if (ratio <= 1 && ratio > 0.5625) {
			if (max < 1664) {// 边长都小于1664
				// Small, light images are returned as the source file itself, not copied to
				// destpath.
				if (srcFile.length() / 1024 < 150) {
					return srcFile;
				}
				tarKb = ((max * min) / Math.pow(1664, 2)) * 150;
				tarKb = tarKb < 60 ? 60 : tarKb;
				wNew = wOrig;
				hNew = hOrig;
			} else if (max >= 1664 && max < 4990) {
				// Example: a 4000x3000 photo (ratio 0.75) halves to 2000x1500, with a budget of
				// 3,000,000 / 2495² × 300 ≈ 144 KB.
				wNew = wOrig / 2;
				hNew = hOrig / 2;
				tarKb = ((wNew * hNew) / Math.pow(2495, 2)) * 300;
				tarKb = tarKb < 60 ? 60 : tarKb;
			} else if (max >= 4990 && max < 10240) {
				wNew = wOrig / 4;
				hNew = hOrig / 4;
				tarKb = ((wNew * hNew) / Math.pow(2560, 2)) * 300;
				tarKb = tarKb < 100 ? 100 : tarKb;
			} else {
				// Sides of 10240 and above are divided by max / 1280, which is at least 8.
				int divisor = max / 1280 == 0 ? 1 : max / 1280;
				wNew = wOrig / divisor;
				hNew = hOrig / divisor;
				tarKb = ((wNew * hNew) / Math.pow(2560, 2)) * 300;
				tarKb = tarKb < 100 ? 100 : tarKb;
			}
		} else if (ratio <= 0.5625 && ratio > 0.5) {
			if (max < 1280 && srcFile.length() / 1024 < 200) {
				return srcFile;
			}

			int divisor = max / 1280 == 0 ? 1 : max / 1280;
			wNew = wOrig / divisor;
			hNew = hOrig / divisor;
			tarKb = ((wNew * hNew) / (1440.0 * 2560.0)) * 400;
			tarKb = tarKb < 100 ? 100 : tarKb;
		} else {
			// max / (1280 / ratio) equals min / 1280, so long panoramas are scaled by their short
			// side, with a divisor of at least 1.
			int divisor = (int) Math.ceil(max / (1280.0 / ratio));
			wNew = wOrig / divisor;
			hNew = hOrig / divisor;
			tarKb = ((wNew * hNew) / ((1280.0 / ratio) * 1280)) * 500;
			tarKb = tarKb < 100 ? 100 : tarKb;
		}

		// The KB budget is truncated to a whole number.
		return resizeAndCompress(srcPath, destpath, wNew, hNew, rotation, (long) tarKb);
	}

	/**
	 * 压缩图片
	 *
	 * @param srcPath
	 *            原图片地址和名字
	 * @param destpath
	 *            目标图片地址和名字
	 * @param destWidth
	 *            设定的压缩后的图片的宽度
	 * @param destHeight
	 *            设定的压缩后的图片的高度
	 * @return File 被压缩好的图片
	 */
	public static File resizeAndCompress(String srcPath, String destpath,
			int destWidth, int destHeight, int rotation, long maxKb) {

		// 得到图片解码后的缩放比例bitmap

		Bitmap resizeBmp = decodeSampledBitmap(srcPath, destWidth, destHeight);
		// A file that cannot be decoded yields null.
		if (resizeBmp == null) {
			return null;
		}
        resizeBmp = rotateBitmap(resizeBmp, rotation);

		return saveBitmap(destpath, resizeBmp, maxKb);
	}

	/**
	 * 得到图片的宽和高
	 *
	 * @param path
	 *            图片
	 * @return int[] 数组 0 宽；1 高
	 */
	public static int[] getImageSize(String path) {
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 只解析图片边沿，获取宽高
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(path, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		return size;
	}

}
