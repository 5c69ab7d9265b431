/*
 * Splash screen that reloads the saved user, initialises the app for a logged-in user, and asks
 * for storage read and write permission. Once permission is granted it waits 1.5 seconds, then
 * routes to the main screen through a router URI when logged in, or to the account start screen
 * otherwise, and closes itself. A refusal or a jump to the settings page exits the app.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.util.AppInitializer;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountStartActivity;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.framework.TrackedActivity;
import com.brasavik.common.util.ActivityStack;

/**
 * 类描述：启动界面
 */
public class StartActivity extends TrackedActivity implements Runnable {

    private PermissionRequest permissionResult;

    /**
     * Login is checked again when the message arrives, so the route follows any change made during
     * the wait.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (UserSession.isLoggedIn()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(UrlHelper.buildRouterUri("com.teltedor.buildmanager", "main"));
                startActivity(intent);
            } else {
                AccountStartActivity.startMe(StartActivity.this);
            }

            finishActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        UserSession.reloadUser();

        if (UserSession.isLoggedIn()) {
            AppInitializer.getInstance().init(this);
        }

        permissionResult = new PermissionRequest.PermissionRequestBuilder(this).addPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).setCallback(
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onJumpSettingPage() {
                        ActivityStack.exitApp(StartActivity.this);
                    }

                    @Override
                    public void onSuccessRequestPermission() {
                        // Posts this activity's run, which in turn sends message 0 to the handler.
                        mHandler.postDelayed(StartActivity.this, 1500);
                    }

                    @Override
                    public void onFailedRequestPermission() {
                        ActivityStack.exitApp(StartActivity.this);
                    }
                }).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed run so the handler does not route after the screen is gone.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive while the screen is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        permissionResult.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(0);
    }
}
