/*
 * Shows the signed-in user's account settings as a list and lets them change the avatar or
 * username, or sign out. ProfilePresenterImpl loads the menu rows into initAdapterData and reports
 * results through onSuccess and onFailed. An avatar change first asks for camera and storage
 * permissions, then offers camera or gallery through update. PhotoPicker gets the picture and
 * hands its path to onTakePhotoSuccess, which uploads it. A username change opens an EditDialog,
 * and the new name arrives through callback.
 */
package com.brasavik.account.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.contract.ProfileContract;
import com.brasavik.account.model.MenuItem;
import com.brasavik.account.model.UserInfo;
import com.brasavik.account.presenter.ProfilePresenterImpl;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.adapter.AccountManageAdapter;
import com.brasavik.account.view.fragment.EditDialog;
import com.brasavik.common.callback.IntUpdateListener;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.session.TokenStore;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.PhotoPicker;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.brasavik.common.view.dialog.SelectAlertDialog;

import java.io.File;
import java.util.List;

public class AccountManageActivity extends TitleActivity implements View.OnClickListener,ProfileContract.ProfileView, IntUpdateListener, ObjectCallback, PhotoPicker.PhotoCallback, BaseAdapter.OnItemClickListener<MenuItem> {
    /**
     * Result codes that onSuccess matches to pick its toast text.
     */
    public static final short WHICH_UPLOAD_AVATAR = 1;
    public static final short WHICH_UPDATE_USERNAME = 2;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private ProfilePresenterImpl mPresenter;
    private AccountManageAdapter mAdapter;
    /**
     * Stays null until the avatar row is first tapped, so permission results before that are
     * ignored.
     */
    private PermissionRequest permissionResult;
    private PhotoPicker takePhotoUtil;

    /**
     * Opens the screen through an implicit VIEW intent on the router URI built from the module
     * name and the "account_manage" route, not through a class reference.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(UrlHelper.buildRouterUri("com.brasavik.account", "account_manage"));
        context.startActivity(intent);
    }

    @Override
    public void callback(Object o) {
        // The session stores the city id as a string, but the presenter needs an int: null or
        // empty becomes 0, and otherwise the string must parse as a decimal int, so "12" gives 12.
        String cityid = UserSession.currentUser.getCityId();
        int cid = TextUtils.isEmpty(cityid) ? 0 : Integer.valueOf(cityid);
        // The value is cast to String, so the sender must pass the new username as a String; city
        // id and sex are sent as they are now.
        mPresenter.updateProfile((String) o, cid, UserSession.currentUser.getSex());
    }

    @Override
    public void dismissLoadingDialog() {
        // Null check makes a repeat dismiss harmless, and clearing the field lets
        // showLoadingDialog start fresh.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void initAdapterData(List<MenuItem> list) {
        // The first load creates the adapter and hooks up row clicks; later reloads, such as the
        // one after each onSuccess, only swap the list. recyclerView must already be set by
        // initView.
        if (mAdapter == null) {
            mAdapter = new AccountManageAdapter(list);
            recyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    protected void initData() {
        // The activity is passed twice, once as the context and once as the view that receives the
        // callbacks.
        mPresenter = new ProfilePresenterImpl(this,this);
        setPresenterLifecycle(mPresenter);
        takePhotoUtil = new PhotoPicker(this);
        takePhotoUtil.setCallback(this);
        // Asynchronous; the rows arrive later through initAdapterData.
        mPresenter.loadProfileItems();
    }

    @Override
    protected void initView() {
        super.initView();
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.account_manage_title);
        recyclerView = (RecyclerView) findViewById(R.id.account_recycler_manage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_drawable));
        recyclerView.addItemDecoration(itemDecoration);
        findViewById(R.id.account_btn_exit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoPicker needs the camera and gallery results to produce a path; the null check
        // covers results that arrive before initData has run.
        if (takePhotoUtil != null) {
            takePhotoUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_topl_img) {
            onBackPressed();
        } else if (id == R.id.account_btn_exit) {
            // Sign-out clears the stored tokens and puts an empty UserInfo in the session before
            // any screen changes, so nothing that starts next sees the old user. startActivity
            // only queues the launch, so the start screen is created after the existing stack has
            // been finished.
            TokenStore.clearTokens();
            UserSession.setUser(new UserInfo());
            AccountStartActivity.startMe(this);
            ActivityStack.finishAll();
            finishActivity();
        }
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View view, int position, MenuItem item) {
        // Rows are matched by their display title against the localized strings, so a row's title
        // must come from the same string resources to react.
        String menu = item.getTitle();
        if (menu.equals(SystemUtils.getString(this, R.string.account_manage_avatar))) {
            // Permission results come back through onRequestPermissionsResult, which forwards them
            // to this object.
            permissionResult = new PermissionRequest.PermissionRequestBuilder(this).permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).setCallback(new PermissionRequest.PermissionCallback() {
                @Override
                public void onFailedRequestPermission() {
                }

                @Override
                public void onJumpSettingPage() {
                    finishActivity();
                }

                @Override
                public void onSuccessRequestPermission() {
                    SelectAlertDialog dialog = new SelectAlertDialog();
                    Bundle args = new Bundle();
                    // The dialog gets the string-array resource id holding the photo source
                    // options; the index the user picks comes back as update(int).
                    args.putInt("select", R.array.dialog_array_photo);
                    args.putString("title", SystemUtils.getString(AccountManageActivity.this, R.string.account_manage_select_avatar));
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), null);
                }
            }).build();
        } else if (menu.equals(SystemUtils.getString(this, R.string.account_manage_username))) {
            EditDialog dialog = new EditDialog();
            Bundle args = new Bundle();
            // The current username is passed as the dialog's hint.
            args.putString("hint", UserSession.currentUser.getUserName());
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), null);
        } else if (menu.equals(SystemUtils.getString(this, R.string.account_manage_sex))) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the request can call the matching callback set in
        // onItemClick.
        if (permissionResult != null) {
            permissionResult.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSuccess(short which) {
        if (which == WHICH_UPLOAD_AVATAR) {
            SafeToast.makeText(this, SystemUtils.getString(this, R.string.account_manage_upload_avatar_success), Toast.LENGTH_SHORT).show();
        } else if (which == WHICH_UPDATE_USERNAME) {
            SafeToast.makeText(this, SystemUtils.getString(this, R.string.account_manage_update_success), Toast.LENGTH_SHORT).show();
        }
        // Reloads the rows after every success, including codes other than the two known ones.
        mPresenter.loadProfileItems();
    }

    @Override
    public void onTakePhotoFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTakePhotoSuccess(String path) {
        mPresenter.uploadAvatar(path);
    }

    @Override
    protected int setContentView() {
        return R.layout.account_act_manage;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    public void showLoadingDialog() {
        // Dismisses any dialog already showing first, so the field tracks one dialog at a time.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    // which: 0 takes a new photo with the camera, anything else picks one from the gallery
    @Override
    public void update(int which) {
        if (which == 0) {
            // The file goes in the "photo" cache folder and is named by the current time in
            // milliseconds, for example 1700000000000.jpg, so each shot gets a new name.
            File tempFile = FileUtils.getCacheFile(this, "photo", System.currentTimeMillis() + ".jpg");
            if (tempFile != null) {
                takePhotoUtil.openCamera(tempFile.getAbsolutePath());
            } else {
                // If no cache file can be made, the camera is not opened and a generic failure
                // toast shows.
                SafeToast.makeText(this, SystemUtils.getString(this, com.brasavik.common.R.string.common_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            takePhotoUtil.openGallery();
        }
    }
}
