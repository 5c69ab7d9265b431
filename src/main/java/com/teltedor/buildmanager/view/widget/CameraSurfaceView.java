/*
 * Shows a live camera preview with the legacy Camera API, then captures, watermarks and saves
 * photos. initView opens the camera and registers this view as its own surface callback. The
 * surface callbacks start, restart and release the preview. takePicture applies parameters and
 * fires a JPEG capture. The jpeg callback restarts the preview and hands the bytes to saveBitmap,
 * which decodes, watermarks and writes a cache file on an IO thread, then opens
 * CameraPhotoActivity on the main thread. isSafeToTakePicture stops a new capture from firing
 * until the previous one has returned.
 */
package com.teltedor.buildmanager.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.CameraPhotoActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {

    /**
     * Set by initView. saveBitmap uses it as the target size when decoding the JPEG.
     */
    private int mScreenWidth, mScreenHeight;
    private Context mContext;
    /**
     * Text drawn beside the logo by watermarkBitmap. It starts empty until setWaterDesc is called.
     */
    private String waterDesc = "";
    private Camera mCamera;
    private SurfaceHolder holder;
    /**
     * Set true once surfaceChanged starts the preview or after a JPEG arrives, and set false as
     * soon as takePicture fires. surfaceCreated alone does not set it.
     */
    private boolean isSafeToTakePicture = false;
    private Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            saveBitmap(data);
            // The camera stops its preview after takePicture, so it is restarted here before
            // captures are allowed again. saveBitmap returns at once because its work runs
            // asynchronously.
            camera.startPreview();
            isSafeToTakePicture = true;
        }
    };

    public CameraSurfaceView(Context context) {
        super(context);
        mContext = context;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Three passes in order: an exact size match, then a size with the same aspect ratio, then any
     * 4:3 size; it returns null if none fits. For 640x480, a device without 640x480 but with
     * 1280x960 gets 1280x960 from the second pass.
     */
    private Camera.Size getProperSize(List<Camera.Size> pictureSizeList, int screenWidth, int screenHeight) {
        // 在设置照片大小的时候，如果屏幕属性大小和照片大小匹配正好的情况下则选择匹配的值，如果没有则选择比例是4:3的
        for (Camera.Size size : pictureSizeList) {
            if (size.width == screenWidth && size.height == screenHeight) {
                return size;
            }
        }
        float previewDisplayRatio = (float) screenWidth / (float) screenHeight;
        for (Camera.Size size : pictureSizeList) {
            if (size.width / (float) size.height - previewDisplayRatio == 0) {
                return size;
            }
        }
        for (Camera.Size size : pictureSizeList) {
            // 拍摄的时候的相片的宽高比例为4:3
            if ((float) size.width / size.height == 4.0f / 3.0f) {
                return size;
            }
        }
        return null;
    }

    private void setCameraParams(int w, int h) {
        // 设置相机参数 照片大小 像素
        Camera.Parameters parameters = mCamera.getParameters();
        // The target is fixed at 640x480, not the w and h passed in. A null result leaves the
        // camera's current picture size unchanged.
        Camera.Size pictureSize = getProperSize(parameters.getSupportedPictureSizes(), 640, 480);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // 图片质量 0 -100
        parameters.setJpegQuality(100);
        // 设置聚焦模式
        if (parameters.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Stops any focus run in progress before the new focus mode is applied.
        mCamera.cancelAutoFocus();
        mCamera.setParameters(parameters);
    }

    /**
     * Toggles the torch. It returns early with no camera, or when getFlashMode is null, which the
     * platform reports for devices without flash support. Any mode other than torch, including
     * auto or on, switches to torch.
     */
    public void controlFlash() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getFlashMode() == null) {
            return;
        }
        if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//关闭
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }
    }

    /**
     * Camera.open throws when the camera is in use or unavailable. The exception is swallowed, so
     * callers must handle a null result.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * 初始化View
     */
    public void initView(int width, int height) {
        // If this returns null, surfaceCreated tries to open the camera again.
        mCamera = getCameraInstance();

        mScreenWidth = width;
        mScreenHeight = height;

        holder = getHolder();
        holder.addCallback(this);
        // Needed by old Android versions for camera preview surfaces and ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * Clears the preview callback before stopping and releasing, then nulls the field so later
     * calls do nothing and surfaceCreated can reopen the camera.
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 保存拍照产生的bitmap
     */
    public void saveBitmap(byte[] data) {
        // The chain runs as decode scaled to the screen size, then watermark, then write a JPEG at
        // quality 100 into the "photo" cache area. An IOException from flush or close is rethrown
        // so it reaches the error toast. The result is delivered on the main thread, where
        // mContext must be an Activity for the cast at the start call.
        Observable.just(data)
                .map(decodeByte -> ImageUtils.decodeByteArray(decodeByte, mScreenWidth, mScreenHeight))
                .map(bitmap -> {
                    if (bitmap == null) return null;
                    return watermarkBitmap(bitmap, waterDesc);
                })
                .map(bitmap -> {
                    File outputImage;
                    BufferedOutputStream bos = null;
                    if (bitmap != null) {
                        // The file name is the current time in milliseconds, so successive shots
                        // get distinct files unless two land in the same millisecond.
                        outputImage = FileUtils.getCacheFile(mContext, "photo", System.currentTimeMillis() + ".jpg");
                        if (outputImage != null) {
                            bos = new BufferedOutputStream(new FileOutputStream(outputImage));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        }
                        if (bos != null) {
                            try {
                                bos.flush();
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                        return outputImage;
                    } else {
                        return null;
                    }

                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file) -> {
                    if (file == null) {
                        SafeToast.makeText(mContext, "拍照失败了", Toast.LENGTH_SHORT).show();
                    } else {
                        CameraPhotoActivity.startMe((Activity) mContext, file.getAbsolutePath());
                    }
                }, (throwable) -> {
                    SafeToast.makeText(mContext, "拍照失败了" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    public void setWaterDesc(String waterDesc) {
        this.waterDesc = waterDesc;
    }

    /**
     * The preview is stopped before it is re-pointed at the changed surface. Failures, including a
     * null camera, are swallowed. This is the first place the capture flag is set to true.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isSafeToTakePicture = true;
        } catch (Exception e) {
        }
    }

    /**
     * Reopens the camera if surfaceDestroyed or releaseCamera released it, so the preview resumes
     * when the surface comes back.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) mCamera = getCameraInstance();
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Releasing here and nulling the field lets the next surfaceCreated open a fresh instance.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 在释放camera之前，先停止预览
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Parameters are reapplied on every shot. Without a camera or a ready preview, the user gets
     * the camera_start_error toast instead.
     */
    public void takePicture() {
        if (mCamera != null && isSafeToTakePicture) {
            setCameraParams(mScreenWidth, mScreenHeight);
            mCamera.takePicture(null, null, jpeg);
            isSafeToTakePicture = false;
        } else {
            SafeToast.makeText(mContext, SystemUtils.getString(mContext, R.string.camera_start_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 给拍摄的照片加上水印
     */
    public Bitmap watermarkBitmap(Bitmap source, String text) {
        Bitmap result = null;
        Canvas canvas = null;
        Bitmap logo = null;

        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);

            canvas.drawBitmap(source, 0, 0, null);

            Paint paint = new Paint();

            logo = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.water_mark_icon); // 用来盖在背景图左下角的图
            //设置抗锯齿
            paint.setAntiAlias(true);
            paint.setColor(SystemUtils.getColor(mContext, android.R.color.white));
            paint.setTextSize(ScreenUtil.dpToPx(10));

            Rect bounds = new Rect();
            // text must be non-null here, so setWaterDesc should not be given null.
            paint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int baseline = height - fontMetrics.bottom;

            // 加水印
            canvas.drawText(text, ScreenUtil.dpToPx(16) + logo.getWidth(), baseline - ScreenUtil.dpToPx(8), paint);
            canvas.drawBitmap(logo, ScreenUtil.dpToPx(8), height - ScreenUtil.dpToPx(8) - logo.getHeight() - (fontMetrics.bottom >> 1), null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return result;
    }
}
