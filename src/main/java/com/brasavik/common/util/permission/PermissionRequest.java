/*
 * Runtime permission helper: the builder collects names and a callback, and build or request
 * creates the helper and checks the permissions at once. If none are missing, the success callback
 * fires synchronously. Otherwise only the missing ones are requested with code 7001, and the host
 * activity must pass its permission result to handleResult or onRequestPermissionsResult. release
 * drops the activity and callback, after which results are ignored.
 */
package com.brasavik.common.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运行时权限申请：已有全部权限时直接回调成功，否则向系统申请，结果由 handleResult 处理
 */
public class PermissionRequest {
    /**
     * handleResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 7001;

    public interface PermissionCallback {
        void onSuccessRequestPermission();

        void onFailedRequestPermission();

        void onJumpSettingPage();
    }

    private Activity activity;
    private PermissionCallback callback;

    private PermissionRequest(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void request(List<String> permissions) {
        // An empty permission list leaves nothing missing and reports success immediately.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onSuccessRequestPermission();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        boolean rationale = false;
        // Success needs at least one result with every one granted; rationale turns true if any
        // denied permission may still be explained to the user.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        // If [GRANTED, DENIED] comes back and the denied one can still show a rationale, failure
        // is reported. The same denial after "don't ask again", where rationale is false, opens
        // the settings page instead.
        if (granted) {
            callback.onSuccessRequestPermission();
        } else if (rationale || grantResults.length == 0) {
            callback.onFailedRequestPermission();
        } else {
            // 已被永久拒绝：打开应用设置页
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            // The callback runs after the settings screen has been started.
            callback.onJumpSettingPage();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handleResult(requestCode, permissions, grantResults);
    }

    public void release() {
        activity = null;
        // With callback cleared, handleResult returns early, so a result that arrives late does
        // nothing.
        callback = null;
    }

    public static class PermissionRequestBuilder {
        private final Activity activity;
        /**
         * Duplicates are kept, so a name added twice and not yet granted is requested twice.
         */
        private final List<String> permissions = new ArrayList<>();
        private PermissionCallback callback;

        public PermissionRequestBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * permission, addPermission and addPermissions all delegate here and append to the same
         * list.
         */
        public PermissionRequestBuilder permissions(String... names) {
            Collections.addAll(permissions, names);
            return this;
        }

        public PermissionRequestBuilder permission(String name) {
            return permissions(name);
        }

        public PermissionRequestBuilder addPermission(String name) {
            return permissions(name);
        }

        public PermissionRequestBuilder addPermissions(String... names) {
            return permissions(names);
        }

        public PermissionRequestBuilder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionRequestBuilder callback(PermissionCallback callback) {
            return setCallback(callback);
        }

        public PermissionRequest build() {
            PermissionRequest result = new PermissionRequest(activity, callback);
            // Building starts the request at once, so the callback must be set before build or
            // request is called.
            result.request(permissions);
            return result;
        }

        public PermissionRequest request() {
            return build();
        }
    }
}
