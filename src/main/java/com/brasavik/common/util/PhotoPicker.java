/*
 * Lets an Activity take a photo with the camera or pick one from the gallery. Results can be
 * passed through a 1:1 crop or returned directly, and the outcome reaches the caller through
 * PhotoCallback. Each open method launches an intent with startActivityForResult. The host must
 * forward its result to onActivityResult for the crop flow or to onActivityResultWithoutCrop for
 * the direct flow. The camera and crop Uris and paths are stored in fields between launch and
 * result, so the same instance that launched must handle the result.
 */
package com.brasavik.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brasavik.common.R;

import java.io.File;
import java.util.List;

/**
 * take a photo util
 */
public class PhotoPicker {

    /**
     * Request codes for the three launched activities; the host's own request codes must not reuse
     * these values.
     */
    private final int requestCamera = 10002;
    private final int requestGallery = 10003;
    private final int requestCrop = 10004;
    private Uri cameraUri;
    private Uri galleryUri;
    private Uri cropUri;
    private String cameraPath;
    private String cropPath;
    private PhotoCallback callback;
    private Activity activity;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    private boolean hasCameraApp() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // MATCH_DEFAULT_ONLY limits the check to activities that can receive an implicit intent.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * open camera to take a photo
     */
    public void openCamera(String fileName) {
        if (!hasCameraApp()) {
            if (callback != null) {
                callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_failed));
            }
            return;
        }
        // fileName is treated as a full path, and the camera app writes the photo there.
        File imageFile = new File(fileName);
        if (imageFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = toContentUri(imageFile);
            cameraPath = imageFile.getAbsolutePath();
            // With EXTRA_OUTPUT the camera saves the full image to cameraUri instead of returning
            // a thumbnail in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(intent, requestCamera);
        }
    }

    /**
     * open gallery to select a photo
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestGallery);
    }

    /**
     * convert file path to content Uri
     */
    private Uri toContentUri(File imageFile) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(imageFile);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            imageUri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return imageUri;
    }

    /**
     * start the crop activity
     */
    private void startCrop(Uri sourceUri) {
        if (sourceUri == null) {
            if (callback != null) {
                callback.onTakePhotoFailed("failed");
            }
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // On API 19 through 23 the content Uri is resolved to a file path and the crop intent
        // receives a file Uri instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String path = UriUtils.getFilePathFromUri(activity, sourceUri);
            if (TextUtils.isEmpty(path)) {
                if (callback != null) {
                    callback.onTakePhotoFailed("failed");
                }
                return;
            }
            Uri tempUri = Uri.fromFile(new File(path));
            if (tempUri == null) {
                if (callback != null) {
                    callback.onTakePhotoFailed("failed");
                }
                return;
            }
            intent.setDataAndType(tempUri, "image/*");
        } else {
            intent.setDataAndType(sourceUri, "image/*");
        }
        intent.putExtra("crop", "true");
        // Requests a square crop scaled to 200x200 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // Each crop gets its own file in the "photo" cache directory, named by the current millis.
        File outputFile = FileUtils.getCacheFile(activity, "photo", System.currentTimeMillis() + ".jpg");
        if (outputFile != null) {
            cropUri = toContentUri(outputFile);
            cropPath = outputFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            // The ClipData and grant flags carry read/write permission on cropUri to the crop app
            // so it can write the output.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, cropUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCrop);
        } else if (callback != null) {
            callback.onTakePhotoFailed("failed");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the activity reference is gone are ignored.
        if (activity == null) return;
        switch (requestCode) {
            case requestCamera: // camera
                if (resultCode == Activity.RESULT_OK) {
                    // The camera has written the photo to cameraUri, which now becomes the crop
                    // source.
                    startCrop(cameraUri);
                } else {
                    if (callback != null) {
                        callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_cancel));
                    }
                }
                break;

            case requestGallery: // gallery
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The gallery returns its selection as the result Uri.
                        galleryUri = data.getData();
                        startCrop(galleryUri);
                    } else {
                        if (callback != null) {
                            callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_failed));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_cancel));
                    }
                }
                break;

            case requestCrop: // crop
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        // Reports the cached output path set in startCrop, not anything read from
                        // the result intent.
                        callback.onTakePhotoSuccess(cropPath);
                    }
                } else {
                    if (callback != null) {
                        callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_cancel));
                    }
                }
                break;
        }
    }

    public void onActivityResultWithoutCrop(int requestCode, int resultCode, Intent data) {
        if (activity == null) return;
        switch (requestCode) {
            case requestCamera: // camera
                if (resultCode == Activity.RESULT_OK) {
                    if (callback != null) {
                        // The camera wrote directly to the path given in openCamera, so that path
                        // is the result.
                        callback.onTakePhotoSuccess(cameraPath);
                    }
                } else {
                    if (callback != null) {
                        callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_cancel));
                    }
                }
                break;

            case requestGallery: // gallery
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        galleryUri = data.getData();
                        if (callback != null) {
                            // The gallery Uri is turned into a file path through UriUtils before
                            // it is reported.
                            callback.onTakePhotoSuccess(UriUtils.getFilePathFromUri(activity, galleryUri));
                        }
                    } else {
                        if (callback != null) {
                            callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_failed));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onTakePhotoFailed(SystemUtils.getString(activity, R.string.common_cancel));
                    }
                }
                break;
        }
    }

    /**
     * Receives the outcome: a file path on success, or a reason string that is the localized
     * cancel text for non-OK results and the failed text or "failed" when no source or output is
     * available.
     */
    public static interface PhotoCallback {
        public void onTakePhotoSuccess(String file);
        public void onTakePhotoFailed(String reason);
    }
}
