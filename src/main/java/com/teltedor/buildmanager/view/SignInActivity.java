/*
 * Collects one photo each of the living room, bedroom, kitchen and bathroom, then submits them to
 * start a stage (status 0) or to end it (any other status). Tapping a room records its index in
 * currentClickedPosition, asks for camera and storage permission, and opens CameraActivity. A
 * photo path comes back through the static startMe(Context, String), which stores it in static
 * fields for onResume to read. onResume shows the photo in the matching ImageView, fills that
 * paths slot, and enables the commit button once all four slots are filled. Commit hands paths to
 * the presenter, and its onSuccess closes the screen, first opening a completion screen for an
 * exit.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.SignInContract;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.presenter.ProjectStartPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

public class SignInActivity extends TitleActivity implements View.OnClickListener, SignInContract.ProjectStartView {

    /**
     * Keys read back in initData; the project id uses the literal key "project_id" instead.
     */
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_STAGE_ID = "stage_id";
    private static final String EXTRA_STAGE_NAME = "stage_name";

    /**
     * Static so the path-returning startMe can hand a path over without an instance;
     * isRefreshLayout tells onResume that a new path is waiting and is cleared once it has been
     * used.
     */
    private static String photoPath;
    private static boolean isRefreshLayout;

    /**
     * Index of the room being photographed, 0 to 3 in the order living room, bedroom, kitchen,
     * bathroom; -1 until a room is tapped, which keeps onResume from placing a photo.
     */
    private short currentClickedPosition = -1;
    private int projectId;
    private int stageId;
    private int status;
    private String stageName;
    /**
     * One path per room, indexed like currentClickedPosition; any null or empty slot keeps the
     * commit button disabled.
     */
    private String[] paths;
    private Button btnCommit;
    private ImageView imgLivingRoom, imgBedroom, imgKitchen, imgBathroom;
    private SignInContract.ProjectStartContract mPresenter;

    private PermissionRequest permissionResult;
    private LoadingDialog loadingDialog;

    /**
     * @param context   上下文
     * @param status    进场0/离场1
     * @param projectId 主键id
     * @param stageId   阶段id
     * @param stageName 阶段名字
     */
    public static void startMe(Context context, int status, int projectId, int stageId, String stageName) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_STAGE_ID, stageId);
        intent.putExtra("project_id", projectId);
        intent.putExtra(EXTRA_STAGE_NAME, stageName);
        context.startActivity(intent);
    }

    /**
     * @param context   上下文
     * @param photoPath 图片路径
     */
    public static void startMe(Context context, String photoPath) {
        // This intent carries no extras, so the path travels only through the static fields;
        // onResume uses it only while currentClickedPosition already holds a room index.
        SignInActivity.photoPath = photoPath;
        isRefreshLayout = true;

        context.startActivity(new Intent(context, SignInActivity.class));
    }

    @Override
    public void dismissLoadingDialog() {
        // Nulling the reference makes a second call do nothing, so showLoadingDialog can call this
        // first without dismissing a dialog twice.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void initData() {
        addTitleName(R.string.sign_in_title);
        addBackBtn(R.mipmap.icon_back_white, this);

        Intent intent = getIntent();
        if (intent != null) {
            status = intent.getIntExtra(EXTRA_STATUS, 0);
            projectId = intent.getIntExtra("project_id", 0);
            stageId = intent.getIntExtra(EXTRA_STAGE_ID, 0);
            stageName = intent.getStringExtra(EXTRA_STAGE_NAME);
        }

        // Cleared here so a flag left from an earlier use does not make onResume treat a stale
        // photoPath as new.
        isRefreshLayout = false;
        // A fresh four-slot array on each creation; every slot starts null, so commit stays
        // disabled until all four rooms have photos.
        paths = new String[4];

        findViewById(R.id.ll_living_room).setOnClickListener(this);
        findViewById(R.id.ll_bedroom).setOnClickListener(this);
        findViewById(R.id.ll_kitchen).setOnClickListener(this);
        findViewById(R.id.ll_bathroom).setOnClickListener(this);

        imgLivingRoom = (ImageView) findViewById(R.id.img_living_room);
        imgBedroom = (ImageView) findViewById(R.id.img_bedroom);
        imgKitchen = (ImageView) findViewById(R.id.img_kitchen);
        imgBathroom = (ImageView) findViewById(R.id.img_bathroom);

        TextView tvDateDesc = (TextView) findViewById(R.id.tv_date_desc);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);

        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        btnCommit.setClickable(false);// 四个房间都拍照后才能提交
        // Grey until onResume finds all four paths and switches the button to the title colour.
        TitleBarViews.setBackgroundColor(btnCommit, SystemUtils.getColor(this, R.color.switch_compat_close));
        TitleBarViews.setCornerRadius(btnCommit, 16.0F);
        TitleBarViews.setBorder(btnCommit, 0.0F, SystemUtils.getColor(this, android.R.color.transparent));

        // Status 0 labels the button and date text for entry, and any other value labels them for
        // exit.
        if (status == 0) {
            btnCommit.setText(R.string.sign_in_start);
            tvDateDesc.setText(R.string.sign_in_start_date_desc);
        } else {
            btnCommit.setText(R.string.sign_in_end);
            tvDateDesc.setText(R.string.sign_in_end_date_desc);
        }
        tvDate.setText(DateUtils.formatDate(DateUtils.getTodayStart(), "yyyy-MM-dd"));

        mPresenter = new ProjectStartPresenter(this, this);
        setPresenterLifecycle(mPresenter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_living_room:
                // Example: tapping the kitchen stores 2 here, so CameraActivity receives 3 and the
                // returned photo lands in paths[2] and imgKitchen.
                currentClickedPosition = 0;
                requestPermission();
                break;
            case R.id.ll_bedroom:
                currentClickedPosition = 1;
                requestPermission();
                break;
            case R.id.ll_kitchen:
                currentClickedPosition = 2;
                requestPermission();
                break;
            case R.id.ll_bathroom:
                currentClickedPosition = 3;
                requestPermission();
                break;
            case R.id.btn_topl_img:
                onBackPressed();
                break;
            case R.id.btn_commit:
                // Sends the current paths array; the button becomes clickable only after onResume
                // finds no empty slot.
                mPresenter.uploadAndStart(paths, stageId, status, projectId);
                break;
        }
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null until the first room tap builds a request, so results that arrive before then are
        // ignored.
        if (permissionResult != null) {
            permissionResult.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when a photo has been handed back and a room was chosen, so ordinary resumes
        // leave the images alone.
        if (isRefreshLayout && currentClickedPosition >= 0) {
            switch (currentClickedPosition) {
                case 0:
                    Glide.with(SignInActivity.this).load(photoPath).asBitmap().into(imgLivingRoom);
                    paths[currentClickedPosition] = photoPath;
                    break;
                case 1:
                    Glide.with(SignInActivity.this).load(photoPath).asBitmap().into(imgBedroom);
                    paths[currentClickedPosition] = photoPath;
                    break;
                case 2:
                    Glide.with(SignInActivity.this).load(photoPath).asBitmap().into(imgKitchen);
                    paths[currentClickedPosition] = photoPath;
                    break;
                case 3:
                    Glide.with(SignInActivity.this).load(photoPath).asBitmap().into(imgBathroom);
                    paths[currentClickedPosition] = photoPath;
                    break;
            }
            // Any null or empty slot makes canCommit false; for example, with three rooms
            // photographed the loop stops at the missing one.
            boolean canCommit = true;
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    canCommit = false;
                    break;
                }
            }
            btnCommit.setClickable(canCommit);
            // The colour changes only when enabling, since filled slots are never cleared, so the
            // grey state is not needed again.
            if (canCommit) {
                TitleBarViews.setBackgroundColor(btnCommit, SystemUtils.getColor(this, R.color.gen_bg_title));
            }

            // Cleared so the same path is not applied again on the next resume.
            isRefreshLayout = false;
        }
    }

    @Override
    public void onSuccess(boolean isLastStage, ShareModel shareModel, String stageName) {
        // Gate entries 1 and 0 are reset, and entry 5 as well for a final stage, before any
        // navigation.
        TimestampGate.getInstance().setTimestamp(1, false);
        TimestampGate.getInstance().setTimestamp(0, false);

        // Entry just closes the screen. An exit on the last stage opens the all-complete view with
        // the share data; any other exit opens the stage-complete view, using the stageName field
        // from the launch intent rather than the callback's parameter.
        if (status != 0) {
            if (isLastStage) {
                TimestampGate.getInstance().setTimestamp(5, false);
                StageCompleteActivity.startMe(this, StageCompleteActivity.FM_ALL_COMPLETE, shareModel, projectId);
            } else {
                StageCompleteActivity.startMe(this, StageCompleteActivity.FM_STAGE_COMPLETE, this.stageName);
            }
        }
        finishActivity();
    }

    @Override
    protected int setContentView() {
        return R.layout.act_sign_in;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    private void requestPermission() {
        permissionResult = new PermissionRequest.PermissionRequestBuilder(this).addPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).setCallback(
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onJumpSettingPage() {
                        // Going to the settings page closes this screen, and any photos taken so
                        // far are lost with it.
                        finishActivity();
                    }

                    @Override
                    public void onSuccessRequestPermission() {
                        // Exit photos get the sign_in_end text appended to the stage name, and
                        // entry photos use the name as is; this local variable hides the field.
                        String stageName = status == 0 ? SignInActivity.this.stageName : SignInActivity.this.stageName + SystemUtils.getString(SignInActivity.this, R.string.sign_in_end);
                        // Camera positions are 1-based, one more than the paths index.
                        CameraActivity.startMe(SignInActivity.this, projectId, (currentClickedPosition + 1), stageName);
                    }

                    @Override
                    public void onFailedRequestPermission() {

                    }
                }).build();
    }

    @Override
    public void showLoadingDialog() {
        // Closes any dialog already showing, so loadingDialog tracks only one.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                // Backing out of the loading dialog closes the whole screen, not only the dialog.
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), null);
    }
}
