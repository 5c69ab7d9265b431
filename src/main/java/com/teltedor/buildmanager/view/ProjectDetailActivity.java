/*
 * Shows one construction project's details and lets the user act on it. The project id arrives in
 * the intent extra that startMe writes. initData creates a BuildLivePresenter, firstRefreshData
 * asks it to load the project, and the five-argument onSuccess stores the model, stage list,
 * calendar URL and share data in fields and fills the header. Later clicks read those fields: the
 * commit button confirms, opens sign-in or asks the presenter to start a stage; the menu grid
 * opens other screens; and once progress is 2, the share icons send a web-page card through
 * ShareSDK, whose results come back to onComplete, onError and onCancel. Most click paths read
 * model, so they expect a load to have arrived first.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectDetailContract;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.model.ProjectDetailModel;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.presenter.BuildLivePresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.adapter.ProjectDetailMenuAdapter;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.RoundImageView;
import com.brasavik.common.view.dialog.CustomAlertDialog;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.brasavik.common.view.refreshlayout.SpacesItemDecoration;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 项目详情
 * <p>
 */
public class ProjectDetailActivity extends TitleActivity implements View.OnClickListener, ProjectDetailContract.View,
        BaseAdapter.OnItemClickListener, PlatformActionListener {

    /**
     * Created in initData and bound to the activity lifecycle; loads the project detail, starts a
     * stage and loads the live page, answering through this view's callbacks.
     */
    private ProjectDetailContract.Presenter mPresenter;

    private Button btnCommit;

    private TextView tvUserName;
    private RoundImageView roundImageView;
    private TextView tvAddress;
    private TextView tvCommunityNameAndArea;

    private TextView tvPlanStart, tvPlanEnd;

    /**
     * Two alternative sections: onSuccess makes exactly one visible, depending on whether progress
     * equals 2.
     */
    private View gpDoing, gpDone;

    /**
     * Read from the "project_id" extra, 0 if absent; used for presenter calls and some screens,
     * while other screens take model.getProjectId() instead.
     */
    private int projectId;
    /**
     * Latest detail from the presenter; null until the five-argument onSuccess runs.
     */
    private ProjectDetailModel model;
    /**
     * Kept from the last load so menu position 2 can pass it to loadLivePage and onLiveSuccess can
     * hand it to the web view.
     */
    private String calendarUrl;
    /**
     * Created once in initData and refilled in place on each load, so StageInspectionActivity
     * always receives this same list instance.
     */
    private ArrayList<StageModel> stageInfoModels;

    /**
     * Holds the phone-permission request from the latest phone-icon tap, so
     * onRequestPermissionsResult can forward the system's answer to it.
     */
    private PermissionRequest permissionResult;

    private TextView tvBuildingSiteName;

    private RecyclerView recyclerMenu;

    /**
     * Set on each load with its text replaced by the share-summary string; stays null before then,
     * which each share icon checks.
     */
    private ShareModel shareModel;

    private LoadingDialog loadingDialog;

    /**
     * Fills the given params from shareModel as a web-page share and returns the same object. If
     * no image resource was set (0), the launcher icon is written back into shareModel so later
     * shares reuse it; the bitmap is decoded from resources on every call.
     */
    private Platform.ShareParams getShareParams(Platform.ShareParams params) {
        params.setTitle(shareModel.getTitle());
        params.setUrl(shareModel.getUrl());
        params.setText(shareModel.getText());
        // web page share
        params.setShareType(Platform.SHARE_WEBPAGE);
        if (shareModel.getImageRes() == 0) {
            shareModel.setImageRes(R.mipmap.ic_launcher);
        }
        params.setImageData(BitmapFactory.decodeResource(getResources(), shareModel.getImageRes()));
        return params;
    }


    /**
     * The "project_id" key must match the one initData reads, or the screen loads project 0.
     */
    public static void startMe(Context context, int projectId) {
        Intent intent = new Intent(context, ProjectDetailActivity.class);
        intent.putExtra("project_id", projectId);
        context.startActivity(intent);
    }

    /**
     * Receives the start-confirmation dialog's result; only the confirm action acts. Progress 0
     * opens sign-in with the start label, and any other progress asks the presenter to start the
     * stage, the same split onClick uses when no dialog is needed.
     */
    private ShortUpdateListener startListener = new ShortUpdateListener() {
        @Override
        public void update(short action) {
            switch (action) {
                case CustomAlertDialog.WHICH_CONFIRM:
                    if (model.getProgress() == 0) {
                        SignInActivity.startMe(ProjectDetailActivity.this, model.getProgress(), model.getProjectId(),
                                model.getStageId(), SystemUtils.getString(ProjectDetailActivity.this, R.string.sign_in_start));
                    } else {
                        mPresenter.startStage(projectId);
                    }
                    break;
            }
        }
    };

    @Override
    protected boolean canRefreshOnUserVisible() {
        // A refresh on becoming visible is allowed only when the shared gate returns true for key
        // 1, the key initData sets.
        return TimestampGate.getInstance().markOnce(1);
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    protected int setContentView() {
        return R.layout.act_project_detail;
    }

    @Override
    protected void initData() {
        stageInfoModels = new ArrayList<>();
        // Falls back to 0 when the extra is missing.
        projectId = getIntent().getIntExtra("project_id", 0);
        mPresenter = new BuildLivePresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // Sets gate key 1, which canRefreshOnUserVisible later queries.
        TimestampGate.getInstance().setTimestamp(1, true);
        // MobSDK must be initialised before the share icons request ShareSDK platforms.
        MobSDK.init(this);
    }

    @Override
    protected void firstRefreshData() {
        // The first call always loads and, because of the short-circuit, does not query the gate;
        // later calls load only when the gate agrees.
        if (isFirst || canRefreshOnUserVisible()) {
            mPresenter.loadProjectDetail(projectId);
            isFirst = false;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Light status-bar icons exist only from API 23; the flag is OR-ed into the current
        // visibility bits so flags already set are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // light status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int uiOptions = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
        gpTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
        addTitleName(R.string.project_detail_title).setTextColor(getResources().getColor(R.color.gen_color_text));
        addBackBtn(R.mipmap.icon_back_black, this);
        // Right-hand settings icon; its clicks are handled in onClick.
        TitleBarViews.addRightImage(this, gpTitle, R.mipmap.detail_icon_set, R.string.setting_title, this);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(ProjectDetailActivity.this);
        // Styles the commit button in code: transparent border, corner radius 6, title-bar
        // background colour.
        TitleBarViews.setBorder(btnCommit, 0, SystemUtils.getColor(this, android.R.color.transparent));
        TitleBarViews.setCornerRadius(btnCommit, 6);
        TitleBarViews.setBackgroundColor(btnCommit, SystemUtils.getColor(this, R.color.gen_bg_title));

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCommunityNameAndArea = (TextView) findViewById(R.id.tv_community_name_area);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        roundImageView = (RoundImageView) findViewById(R.id.round_img_head);
        findViewById(R.id.img_phone).setOnClickListener(ProjectDetailActivity.this);

        tvPlanStart = (TextView) findViewById(R.id.tv_plan_start);
        tvPlanEnd = (TextView) findViewById(R.id.tv_plan_end);

        gpDone = findViewById(R.id.gp_done);
        gpDoing = findViewById(R.id.gp_doing);

        tvBuildingSiteName = (TextView) findViewById(R.id.tv_building_site_name);

        recyclerMenu = (RecyclerView) findViewById(R.id.recycler_menu);
        // Three-column menu grid with 20 spacing; onItemClick maps each position to a screen.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerMenu.addItemDecoration(new SpacesItemDecoration(20));
        recyclerMenu.setLayoutManager(manager);
        recyclerMenu.setAdapter(new ProjectDetailMenuAdapter(this, this));
    }

    /**
     * Dismisses any earlier dialog first so at most one is held; pressing back while it shows
     * finishes the activity.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void dismissLoadingDialog() {
        // The null check makes repeated dismissals harmless, and clearing the field lets
        // showLoadingDialog start fresh.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer to the request built in the phone-icon click so its callback can
        // run.
        permissionResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess(ProjectDetailModel detailModel) {
    }

    /**
     * Main load result: stores every value in fields for the click handlers, then fills the header
     * and picks the done or in-progress section.
     */
    public void onSuccess(ProjectDetailModel detailModel,
                          List<StageModel> stageInfoModelList,
                          String liveUrl, String calendarUrl, ShareModel shareModel) {
        this.model = detailModel;
        this.stageInfoModels.clear();
        // Cleared and refilled rather than replaced, keeping the list created in initData.
        this.stageInfoModels.addAll(stageInfoModelList);
        this.calendarUrl = calendarUrl;
        this.shareModel = shareModel;
        // The share text is always replaced with the local summary string, whatever text the
        // presenter supplied.
        this.shareModel.setText(SystemUtils.getString(this, R.string.share_summary));
        tvUserName.setText(model.getOwnerName());
        tvAddress.setText(model.getAddress());

        String siteName = model.getSiteName();
        // With an empty site name, the title is built from the owner name through the
        // project_detail_site_name format.
        if (TextUtils.isEmpty(siteName)) {
            tvBuildingSiteName.setText(String.format(getResources().getString(R.string.project_detail_site_name), model.getOwnerName()));
        } else {
            tvBuildingSiteName.setText(siteName);
        }

        // An empty block name shows a placeholder string; an area of 0 shows "--", any other value
        // its string form, e.g. 120 gives "120".
        String code = TextUtils.isEmpty(detailModel.getBlockName()) ? SystemUtils.getString(this, R.string.home_apartment_home_empty) : detailModel.getBlockName();
        String areaText = detailModel.getArea() == 0 ? "--" : detailModel.getArea() + "";
        tvCommunityNameAndArea.setText(String.format(SystemUtils.getString(this, R.string.project_detail_info), code, areaText));

        // Progress 2 shows the done section; the share icons and live link get listeners only in
        // this branch, so they do nothing otherwise.
        if (model.getProgress() == 2) {
            gpDoing.setVisibility(View.GONE);
            gpDone.setVisibility(View.VISIBLE);
            findViewById(R.id.img_wechat).setOnClickListener(this);
            findViewById(R.id.img_friend).setOnClickListener(this);
            findViewById(R.id.img_qq).setOnClickListener(this);
            findViewById(R.id.img_more).setOnClickListener(this);

            TextView tvProjectLive = (TextView) findViewById(R.id.tv_project_live);
            tvProjectLive.setText(shareModel.getTitle());
            tvProjectLive.setOnClickListener(this);
        } else {
            gpDoing.setVisibility(View.VISIBLE);
            gpDone.setVisibility(View.GONE);
            // The avatar is a text bitmap drawn from the owner name, sized by two dimension
            // resources.
            roundImageView.setImageBitmap(
                    ImageUtils.createTextBitmap(getResources().getDimensionPixelSize(R.dimen.round_img_width),
                            getResources().getDimensionPixelSize(R.dimen.round_img_height), detailModel.getOwnerName()));
            btnCommit.setText(detailModel.getStatusText());
            // Both plan dates use the yyyy-MM-dd pattern.
            tvPlanStart.setText(DateUtils.formatDate(model.getPlanStart(), "yyyy-MM-dd"));
            tvPlanEnd.setText(DateUtils.formatDate(model.getPlanEnd(), "yyyy-MM-dd"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // With current stage status 0, a progress rate above 0 on an unfinished project
                // first asks for confirmation through startListener; otherwise it goes straight to
                // sign-in or stage start. A non-zero status opens sign-in with that status and the
                // stage name.
                if (model.getCurrentStageStatus() == 0) {
                    if (model.getProgressRate() > 0 && !model.isFinished()) {
                        CustomAlertDialog dialog = new CustomAlertDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(R.string.project_detail_dialog_start_title));
                        bundle.putString("content", getString(R.string.project_detail_dialog_start_content));
                        dialog.setArguments(bundle);
                        dialog.setListener(startListener);
                        dialog.show(getSupportFragmentManager(), null);
                    } else {
                        if (model.getProgress() == 0) {
                            SignInActivity.startMe(this, model.getProgress(), model.getProjectId(),
                                    model.getStageId(), SystemUtils.getString(this, R.string.sign_in_start));
                        } else {
                            mPresenter.startStage(projectId);
                        }
                    }
                } else {
                    SignInActivity.startMe(this, model.getCurrentStageStatus(), model.getProjectId(),
                            model.getStageId(), model.getStageName());
                }
                break;
            case R.id.img_phone:
                // The request is kept in permissionResult for forwarding. When granted and a model
                // is loaded, the dialer opens prefilled with the owner's mobile; ACTION_DIAL does
                // not place the call. A refusal does nothing, and a jump to the settings page
                // finishes this activity.
                permissionResult = new PermissionRequest.PermissionRequestBuilder(this)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessRequestPermission() {
                                if (model != null) {
                                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + model.getMobile()));

                                    // The new-task flag launches the dialer as its own task.
                                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(phoneIntent);
                                }
                            }

                            @Override
                            public void onFailedRequestPermission() {
                            }

                            @Override
                            public void onJumpSettingPage() {
                                finishActivity();
                            }
                        }).request();
                break;
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.tv_plan_start:
            case R.id.tv_plan_end:
                EditDateActivity.startMe(this, projectId, model.getStageId());
                break;
            case R.id.btn_topr_img:
                AlterProjectInfoActivity.startMe(this, projectId);
                break;
            // Each share icon shows a failure toast while shareModel is null; otherwise the
            // platform gets this activity as its listener before sharing, so the result arrives in
            // onComplete, onError or onCancel.
            case R.id.img_wechat:
                if (shareModel != null) {
                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    platform.setPlatformActionListener(this);
                    // 执行图文分享
                    platform.share(getShareParams(new Platform.ShareParams()));
                } else {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_friend:
                if (shareModel != null) {
                    Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    platform.setPlatformActionListener(this);
                    // 执行图文分享
                    platform.share(getShareParams(new Platform.ShareParams()));
                } else {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_qq:
                if (shareModel != null) {
                    Platform platform = ShareSDK.getPlatform(QQ.NAME);
                    platform.setPlatformActionListener(this);
                    // 执行图文分享
                    platform.share(getShareParams(new Platform.ShareParams()));
                } else {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_more:
                if (shareModel != null) {
                    // Goes through the system share helper with title, text and URL instead of
                    // ShareSDK, so none of the ShareSDK result callbacks fire.
                    SystemUtils.shareText(this, shareModel.getTitle(), shareModel.getText(), shareModel.getUrl());
                } else {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_project_live:
                // The live screen receives shareModel as a parcelable extra for its own share
                // panel.
                ProjectLiveActivity.startMe(this, projectId, shareModel);
                break;
        }
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLiveSuccess(String liveUrl) {
        // Answer to loadLivePage: opens the web view with the stored calendarUrl and the live URL
        // the presenter returned.
        WebViewActivity.startMe(this, WebViewActivity.FRAGMENT_TEXT, calendarUrl, liveUrl, SystemUtils.getString(this, R.string.project_calendar));
    }

    @Override
    public void onItemClick(View view, int position, Object o) {
        // Positions 0 to 5 each open one screen or action; any other position does nothing.
        switch (position) {
            case 0:
                StageInspectionActivity.startMe(this, model.getStageName(), model.getStageId(),
                        model.getCurrentStageStatus(), stageInfoModels);
                break;
            case 1:
                RecordActivity.startMe(this, model.getProjectId(), model.getStartDate(), model.getEndDate());
                break;
            case 2:
                // Opens no screen directly: the presenter loads first, and onLiveSuccess opens the
                // web view.
                mPresenter.loadLivePage(calendarUrl);
                break;
            case 3:
                InviteAttentionActivity.startMe(this, model.getSiteName(), model.getProjectId());
                break;
            case 4:
                AttentionOwnerActivity.startMe(this, model.getProjectId());
                break;
            case 5:
                ProjectLiveActivity.startMe(this, projectId, shareModel);
                break;
        }
    }

    /**
     * Each of the three ShareSDK result callbacks only shows a toast; the platform and code
     * arguments are ignored.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        SafeToast.makeText(ProjectDetailActivity.this, SystemUtils.getString(this, R.string.share_success),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SafeToast.makeText(ProjectDetailActivity.this, SystemUtils.getString(this, R.string.share_failed),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        SafeToast.makeText(ProjectDetailActivity.this, SystemUtils.getString(this, R.string.share_cancel),
                Toast.LENGTH_SHORT).show();
    }
}
