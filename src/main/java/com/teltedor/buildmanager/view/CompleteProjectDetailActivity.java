/*
 * Shows the detail page of a completed project, loaded by a BuildLivePresenter and delivered
 * through onSuccess into the model field. Most actions check that model is set first; before that
 * they do nothing or show a failure toast. Share buttons build ShareSDK parameters from the
 * model's ShareModel for WeChat, Moments or QQ, or hand title, text and link to the system share.
 * The calendar menu asks the presenter for a page and opens it in WebViewActivity from
 * onLiveSuccess. Tapping the phone icon requests CALL_PHONE and opens the dialer. Reloads are
 * gated by TimestampGate key 1.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectDetailContract;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.model.ProjectDetailModel;
import com.teltedor.buildmanager.presenter.BuildLivePresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.mob.MobSDK;

import java.util.HashMap;

public class CompleteProjectDetailActivity extends TitleActivity implements View.OnClickListener, PlatformActionListener, ProjectDetailContract.View {
    private TextView tvBuildingSiteName;/*工地名称*/
    private ImageView imgProject;/*楼盘图*/
    private TextView tvUserName;/*户主名*/
    private TextView tvAddress;/*楼盘名称*/
    private TextView tvCommunityNameAndArea;/*小区名称和面积*/
    private TextView tvAttentionCount;/*关注总数*/
    private int projectId;
    private ProjectDetailContract.Presenter mPresenter;
    private ProjectDetailModel model;
    private PermissionRequest permissionResult;

    /**
     * Fills the passed params from the loaded ShareModel as a web-page share, so callers must have
     * checked model and its share model first. A share image id of 0 is replaced by the launcher
     * icon and written back into the ShareModel, so later shares reuse it. The bitmap is decoded
     * from resources on every call.
     */
    private Platform.ShareParams getShareParams(Platform.ShareParams param) {
        ShareModel shareModel = model.getShareModel();
        param.setTitle(shareModel.getTitle());
        param.setUrl(shareModel.getUrl());
        param.setText(shareModel.getText());
        param.setShareType(Platform.SHARE_WEBPAGE);
        if (shareModel.getImageResId() == 0) {
            shareModel.setImageResId(R.mipmap.ic_launcher);
        }
        param.setImageData(BitmapFactory.decodeResource(getResources(), shareModel.getImageResId()));
        return param;
    }


    private LoadingDialog loadingDialog;
    /**
     * Icons indexed like the menu strings and like the children of ll_menu_container: 0
     * inspection, 1 live, 2 calendar, 3 settings, matching the switch in initMenu.
     */
    private final int[] menuDrawable = new int[]{
            R.mipmap.detail_icon_inspection,
            R.mipmap.detail_icon_live,
            R.mipmap.detail_icon_calendar,
            R.mipmap.detail_icon_set
    };

    private void initMenu() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_menu_container);
        String[] menu = getResources().getStringArray(R.array.complete_project_detail_menu);
        // Fixed count of 4 assumes the container has four item layouts and the string array four
        // entries.
        for (int i = 0; i < 4; i++) {
            LinearLayout itemLayout = (LinearLayout) linearLayout.getChildAt(i);
            ImageView imgMenu = (ImageView) itemLayout.findViewById(R.id.img_menu);
            imgMenu.setImageResource(menuDrawable[i]);
            TextView tvMenu = (TextView) itemLayout.findViewById(R.id.tv_menu);
            tvMenu.setText(menu[i]);
            // The index stored as tag is what the shared click handler switches on, so item order
            // sets the action.
            itemLayout.setTag(i);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before project details arrive are ignored.
                    if (model != null) {
                        switch ((int) v.getTag()) {
                            case 0:
                                StageInspectionActivity.startMe(
                                        CompleteProjectDetailActivity.this,
                                        model.getStageName(),
                                        model.getStageId(),
                                        model.getCurrentStageStatus(),
                                        model.getStages()
                                );
                                break;
                            case 1:
                                ProjectLiveActivity.startMe(CompleteProjectDetailActivity.this,
                                        projectId, model.getShareModel());
                                break;
                            case 2:
                                // The calendar page opens later, in onLiveSuccess, after the
                                // presenter replies.
                                mPresenter.loadLivePage(model.getCalendarUrl());
                                break;
                            case 3:
                                AlterProjectInfoActivity.startMe(CompleteProjectDetailActivity.this, projectId);
                                break;
                        }
                    }
                }
            });
        }
    }

    public static void startMe(Context context, int projectId) {
        Intent intent = new Intent(context, CompleteProjectDetailActivity.class);
        intent.putExtra("project_id", projectId);
        context.startActivity(intent);
    }

    @Override
    protected boolean canRefreshOnUserVisible() {
        // Delegates to the shared gate under key 1, the same key initData sets, to decide whether
        // becoming visible again should reload.
        return TimestampGate.getInstance().markOnce(1);
    }

    @Override
    public void dismissLoadingDialog() {
        // Nulling the field lets showLoadingDialog call this first without dismissing a dialog
        // twice, keeping at most one dialog open.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void firstRefreshData() {
        // Loads on the first call, and afterwards only when the timestamp gate allows a refresh.
        if (isFirst || canRefreshOnUserVisible()) {
            mPresenter.loadProjectDetail(projectId);
            isFirst = false;
        }
    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        projectId = i.getIntExtra("project_id", 0);
        mPresenter = new BuildLivePresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // Marks key 1 in the gate at startup, before any refresh check reads it.
        TimestampGate.getInstance().setTimestamp(1, true);
        // MobSDK is initialised here, before any share button can reach ShareSDK.getPlatform.
        MobSDK.init(this);
    }

    @Override
    protected void initView() {
        super.initView();
        addTitleName(R.string.project_detail_title);
        addBackBtn(R.mipmap.icon_back_white, this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCommunityNameAndArea = (TextView) findViewById(R.id.tv_community_name_area);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        imgProject = (ImageView) findViewById(R.id.img_project);
        findViewById(R.id.img_phone).setOnClickListener(this);
        tvBuildingSiteName = (TextView) findViewById(R.id.tv_building_site_name);
        findViewById(R.id.ll_attention).setOnClickListener(this);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        tvAttentionCount = (TextView) findViewById(R.id.tv_attention_count);
        findViewById(R.id.img_wechat).setOnClickListener(this);
        findViewById(R.id.img_friend).setOnClickListener(this);
        findViewById(R.id.img_qq).setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        initMenu();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_cancel), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.img_wechat:
                // Same guard on all four share buttons: with no model or share model, a generic
                // failure toast is shown and nothing is shared.
                if (model == null || model.getShareModel() == null) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each share registers this activity as listener, so onComplete, onError and
                // onCancel turn the outcome into a toast.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(getShareParams(new Platform.ShareParams()));
                break;
            case R.id.img_friend:
                if (model == null || model.getShareModel() == null) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                Platform friend = ShareSDK.getPlatform(WechatMoments.NAME);
                friend.setPlatformActionListener(this);
                friend.share(getShareParams(new Platform.ShareParams()));
                break;
            case R.id.img_qq:
                if (model == null || model.getShareModel() == null) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(this);
                qq.share(getShareParams(new Platform.ShareParams()));
                break;
            case R.id.img_more:
                if (model == null || model.getShareModel() == null) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                SystemUtils.shareText(this, model.getShareModel().getTitle(), model.getShareModel().getText(), model.getShareModel().getUrl());
                break;
            case R.id.ll_attention:
                if (model != null) {
                    AttentionOwnerActivity.startMe(this, model.getProjectId());
                }
                break;
            case R.id.ll_invite:
                if (model != null) {
                    InviteAttentionActivity.startMe(this, model.getSiteName(), model.getProjectId());
                }
                break;
            case R.id.tv_project_live:
                // This view only gets its click listener in onSuccess, so model is already set
                // when the tap arrives.
                ProjectLiveActivity.startMe(this, projectId, model.getShareModel());
                break;
            case R.id.img_phone:
                // The request is kept in a field so onRequestPermissionsResult can pass the
                // system's answer back to it.
                permissionResult = new PermissionRequest.PermissionRequestBuilder(this)
                        .permission(Manifest.permission.CALL_PHONE)
                        .callback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessRequestPermission() {
                                if (model != null) {
                                    // ACTION_DIAL opens the dialer with the owner's number filled
                                    // in; the user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onJumpSettingPage() {
                                // Finishes this page when the permission flow goes to the settings
                                // page.
                                finishActivity();
                            }

                            @Override
                            public void onFailedRequestPermission() {

                            }
                        })
                        .build();
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(String message) {
        SafeToast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLiveSuccess(String url) {
        // Opens the calendar with the model's calendar URL together with the URL the presenter
        // returned.
        WebViewActivity.startMe(this, WebViewActivity.FRAGMENT_TEXT, model.getCalendarUrl(), url,
                SystemUtils.getString(this, R.string.project_calendar));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the request built by the most recent phone tap.
        permissionResult.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess(ProjectDetailModel model) {
        this.model = model;
        // The share text is replaced by a fixed completed-project summary before any share reads
        // it.
        model.getShareModel().setText(SystemUtils.getString(this, R.string.share_complete_summary));
        Glide.with(this)
                .load(model.getHouseImage())
                .error(R.mipmap.default_img)
                .placeholder(R.mipmap.default_img)
                .into(imgProject);
        tvUserName.setText(model.getOwnerName());
        tvAddress.setText(model.getAddress());
        tvAttentionCount.setText(String.format(SystemUtils.getString(this, R.string.project_detail_attention_count),
                model.getAttentionCount() == 0 ? "" : "(" + model.getAttentionCount() + ")"));
        TextView tvProjectLive = (TextView) findViewById(R.id.tv_project_live);
        tvProjectLive.setText(model.getShareModel().getTitle());
        // The live link becomes clickable only once the model exists.
        tvProjectLive.setOnClickListener(this);
        String siteName = model.getSiteName();
        if (TextUtils.isEmpty(siteName)) {
            // With no site name, the title is built from the owner's name instead.
            tvBuildingSiteName.setText(String.format(getResources().getString(R.string.project_detail_site_name),
                    model.getOwnerName()));
        } else {
            tvBuildingSiteName.setText(siteName);
        }
        // A blank block name shows a placeholder string, and an area of 0 shows "--"; an area of
        // 85 shows "85".
        String code = TextUtils.isEmpty(model.getBlockName()) ? SystemUtils.getString(this, R.string.home_apartment_home_empty) : model.getBlockName();
        String area = model.getArea() == 0 ? "--" : model.getArea() + "";
        tvCommunityNameAndArea.setText(String.format(SystemUtils.getString(this, R.string.project_detail_info), code, area));
    }

    @Override
    protected int setContentView() {
        return R.layout.act_project_detail_complete;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    public void showLoadingDialog() {
        // Any dialog already showing is closed first so only one loading dialog is ever open.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                // Pressing back while loading leaves the page rather than only closing the dialog.
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), null);
    }
}
