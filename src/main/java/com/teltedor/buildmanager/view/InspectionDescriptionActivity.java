/*
 * Lets the user record the result of one inspection item with a text note and up to four photos,
 * then submits them through InspectionPresenter. Adding a photo first requests storage and camera
 * permission, then offers a choice dialog. update handles that choice by opening the camera
 * through PhotoPicker or opening GalleryActivity with the remaining slots, and both results flow
 * back through onActivityResult into the PictureAdapter. A submit shows a loading dialog, and the
 * presenter answers with onSuccess or onFailed. On success, the shared pass and fail counters are
 * raised, and control either returns to the caller or moves to the summary screen.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionContract;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.presenter.InspectionPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.adapter.PictureAdapter;
import com.brasavik.common.callback.IntUpdateListener;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.PhotoPicker;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.brasavik.common.view.dialog.SelectAlertDialog;
import com.brasavik.common.view.refreshlayout.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InspectionDescriptionActivity extends TitleActivity implements View.OnClickListener, InspectionContract.InspectionView, PictureAdapter.OnAddListener, IntUpdateListener, PermissionRequest.PermissionCallback, PhotoPicker.PhotoCallback {

    /**
     * Shares the value 10 with GalleryActivity.INSPECTION_DESC_REQUEST_CODE, so onActivityResult
     * checks this constant to spot gallery results. Callers of the Activity overload of startMe
     * also receive their result under it.
     */
    public static final int REQUEST_CODE = 10;
    /**
     * Sent back with the original intent when an item that is not the last is submitted.
     */
    public static final int RESULT_CODE = 11;

    private static final String EXTRA_LAST_POSITION = "isLast";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_INSPECTION_ITEM_MODEL = "inspection_item_model";

    private RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    private EditText editDesc;
    private InspectionItem model;
    /**
     * Limit on photos per item; it sizes the picture adapter, the gallery request and the add
     * check in onSuccessRequestPermission.
     */
    private final int MAX_PHOTO_NUMBER = 4;
    private LoadingDialog loadingDialog;
    private InspectionPresenter mPresenter;
    private PermissionRequest permissionManager;
    /**
     * 1 means not passed and is the default when the extra is missing; any other value is treated
     * as passed, both for the label and for the counters.
     */
    private int status;
    private boolean isLastOne;
    private PhotoPicker takePhotoUtil;

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and then reused; pressing back on it closes this whole screen,
     * not just the dialog.
     */
    private void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
                @Override
                public void onBack() {
                    finishActivity();
                }
            });
        }
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    /**
     * Started for a result so the caller gets RESULT_CODE after a successful submit; isLast marks
     * the final item of the run.
     */
    public static void startMe(Activity activity, InspectionItem model, int status, boolean isLast) {
        Intent intent = new Intent(activity, InspectionDescriptionActivity.class);
        intent.putExtra(EXTRA_INSPECTION_ITEM_MODEL, model);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_LAST_POSITION, isLast);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Starts without waiting for a result and leaves isLast at its default of false, so a
     * successful submit simply closes this screen.
     */
    public static void startMe(Context context, InspectionItem model, int status) {
        Intent intent = new Intent(context, InspectionDescriptionActivity.class);
        intent.putExtra(EXTRA_INSPECTION_ITEM_MODEL, model);
        intent.putExtra(EXTRA_STATUS, status);
        context.startActivity(intent);
    }


    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.inspection_desc_title);
        TitleBarViews.addRightText(this, gpTitle, R.string.common_commit).setOnClickListener(this);

        Intent intent = getIntent();
        model = intent.getParcelableExtra(EXTRA_INSPECTION_ITEM_MODEL);
        status = intent.getIntExtra(EXTRA_STATUS, 1);
        isLastOne = intent.getBooleanExtra(EXTRA_LAST_POSITION, false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_image);
        // 禁止滚动

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dpToPx(2.0F)));
        mAdapter = new PictureAdapter(new ArrayList<String>(), MAX_PHOTO_NUMBER);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAddListener(this);

        ((TextView) findViewById(R.id.tv_card_name)).setText(model.getName());
        ((TextView) findViewById(R.id.tv_status_name)).setText(status == 1 ? R.string.inspection_status_not_pass : R.string.inspection_status_pass);
        editDesc = (EditText) findViewById(R.id.edit_desc);

        // 检验
        mPresenter = new InspectionPresenter(this, this);
        setPresenterLifecycle(mPresenter);

        // 拍照
        takePhotoUtil = new PhotoPicker(this);
        takePhotoUtil.setCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /// 拍照
        if (takePhotoUtil != null) {
            // Every result is offered to PhotoPicker first; a captured photo then comes back
            // through onTakePhotoSuccess or onTakePhotoFailed.
            takePhotoUtil.onActivityResultWithoutCrop(requestCode, resultCode, data);
        }
        /// 选择图片
        if (requestCode == REQUEST_CODE && resultCode == GalleryActivity.DEFAULT_RESULT_CODE) {
            List<String> picturePaths = data.getStringArrayListExtra(GalleryActivity.EXTRA_SELECT_LIST);
            if (picturePaths != null && picturePaths.size() > 0) {
                mAdapter.addList(picturePaths);
            }
        }

    }

    @Override
    public void onAdd(View view) {
        // Requesting permissions is the first step of adding a photo; the outcome arrives in
        // onSuccessRequestPermission or onFailedRequestPermission.
        permissionManager = new PermissionRequest.PermissionRequestBuilder(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .callback(this)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                onBackPressed();
                break;
            case R.id.btn_topr_txt:
                List<String> list = mAdapter.getList();
                String descStr = editDesc.getText().toString().trim();
                // A submit needs at least one photo or a non-blank note; with neither, only the
                // toast is shown.
                if (list.size() == 0 && TextUtils.isEmpty(descStr)) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.inspection_desc_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog();
                // The loading dialog stays up until the presenter calls onSuccess or onFailed, and
                // both of those dismiss it.
                mPresenter.submit(list, model.getItemId(), descStr, status);
                break;
        }
    }

    @Override
    public void onFailed(String message) {
        dismissDialog();
        SafeToast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailedRequestPermission() {

    }

    @Override
    public void onJumpSettingPage() {
        finishActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionManager != null) {
            // Only the most recent request receives the result. Before the first onAdd the field
            // is null, and the result goes no further here.
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSuccess() {
        dismissDialog();

        // Clears the gate entries for keys 1, 2 and 3 after any successful submit.
        TimestampGate.getInstance().setTimestamp(1, false);
        TimestampGate.getInstance().setTimestamp(2, false);
        TimestampGate.getInstance().setTimestamp(3, false);

        // For example, a submitted not-passed item raises notPassNumber by one, and
        // InspectionCompleteActivity later shows that total.
        if (status == 1) {
            StartInspectionActivity.notPassNumber++;
        } else {
            StartInspectionActivity.passNumber++;
        }

        if (isLastOne) {
            // For the last item, the summary screen opens and StartInspectionActivity is closed
            // from the activity stack before this screen finishes.
            InspectionCompleteActivity.startMe(this, StartInspectionActivity.categoryId);
            ActivityStack.finishActivity(StartInspectionActivity.class);
        } else {
            // The original intent is returned, so the caller gets back the same item, status and
            // flag it sent.
            setResult(RESULT_CODE, getIntent());
        }

        finishActivity();
    }

    @Override
    public void onSuccessRequestPermission() {
        // With 4 photos already present, only the limit toast is shown; otherwise the photo source
        // dialog opens with the photo option array and its title.
        if (mAdapter.getList().size() == MAX_PHOTO_NUMBER) {
            SafeToast.makeText(this, String.format(Locale.getDefault(), SystemUtils.getString(this, R.string.gallery_max_limit), MAX_PHOTO_NUMBER), Toast.LENGTH_SHORT).show();
        } else {
            SelectAlertDialog dialog = new SelectAlertDialog();
            Bundle args = new Bundle();
            args.putInt("select", R.array.dialog_array_photo);
            args.putString("title", SystemUtils.getString(this, R.string.select_img_title));
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onTakePhotoFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTakePhotoSuccess(String filePath) {
        File f = new File(filePath);
        if (f != null && f.exists()) {
            // The path is appended to the adapter's list, and the list is handed back through
            // setList so the grid shows the new photo.
            List<String> list = mAdapter.getList();
            list.add(filePath);
            mAdapter.setList(list);
        } else {
            SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.act_inspection_description;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    public void update(int position) {
        if (position == 0) {
            // 拍照
            File f = FileUtils.getCacheFile(this, "photo", System.currentTimeMillis() + ".jpg");
            if (f != null) {
                takePhotoUtil.openCamera(f.getAbsolutePath());
            } else {
                SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            // 相册
            int needNumber = MAX_PHOTO_NUMBER - mAdapter.getList().size();

            GalleryActivity.startMe(this, needNumber);
        }
    }
}
