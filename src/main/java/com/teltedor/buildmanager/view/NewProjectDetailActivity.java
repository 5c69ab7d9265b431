/*
 * Shows one construction project's detail screen and drives its actions. startMe puts the project
 * id in the intent, initData reads it back and creates the presenter, and firstRefreshData asks
 * the presenter for the detail. The presenter answers through onSuccess, onFailed or
 * onLiveSuccess. onSuccess stores the model, fills the header views and rebuilds one row per
 * stage. The menu items, the phone, attention and invite views and each stage row's button all
 * read that stored model, so most taps have nothing to act on until a load has succeeded.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectDetailContract;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.model.ImageModel;
import com.teltedor.buildmanager.model.ProjectDetailModel;
import com.teltedor.buildmanager.presenter.BuildLivePresenter;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.mob.MobSDK;

import java.util.Arrays;
import java.util.List;

/**
 * @描述 工地实况 施工页面
 * @包名 com.teltedor.buildmanager.view
 */
public class NewProjectDetailActivity extends TitleActivity implements View.OnClickListener, ProjectDetailContract.View{

    /**
     * Created in initData. It is asked to load the detail, to start a stage and to load the
     * calendar page, and it reports back through this activity's contract callbacks.
     */
    private ProjectDetailContract.Presenter mPresenter;
    private LoadingDialog loadingDialog;
    /**
     * Read from the "project_id" extra in initData, falling back to 0 when the extra is missing.
     */
    private int projectId;//项目id
    private ImageView imgProject;
    private TextView tvAddress;
    private TextView tvCommunityNameAndArea;
    private TextView tvUserName;
    private TextView tvAttentionCount;
    private TextView tvBuildingSiteName;
    private LinearLayout llContainer;
    /**
     * The last detail received in onSuccess. It stays null until the first successful load and is
     * shared by the menu, the click handlers and addProjectLiveView.
     */
    private ProjectDetailModel model;

    /**
     * 打开项目详情页面
     */
    public static void startMe(Context context, int id) {
        Intent intent = new Intent(context, NewProjectDetailActivity.class);
        // The key must match the one read in initData, or the screen opens with project id 0.
        intent.putExtra("project_id", id);
        context.startActivity(intent);
    }

    /**
     *  设置menu显示图标
     */
    private final int[] menuDrawable = {
            R.mipmap.detail_icon_inspection,
            R.mipmap.detail_icon_journal,
            R.mipmap.detail_icon_calendar,
            R.mipmap.detail_icon_set
    };
    /**
     *  初始化菜单显示内容
     */
    private void initMenu(){
        // Expects ll_menu_container to hold at least as many LinearLayout children as menuDrawable
        // has icons, each with img_menu and tv_menu. The menu string array must be at least that
        // long too, because index i pairs an icon, a label and a tag.
        LinearLayout llMenu = (LinearLayout) findViewById(R.id.ll_menu_container);
        String[] menuStr = getResources().getStringArray(R.array.project_detail_menu);
        for (int i = 0; i < menuDrawable.length; i++) {
            LinearLayout ll = (LinearLayout) llMenu.getChildAt(i);
            ImageView imgMenu = (ImageView) ll.findViewById(R.id.img_menu);
            imgMenu.setImageResource(menuDrawable[i]);
            TextView tvMenu = (TextView) ll.findViewById(R.id.tv_menu);
            tvMenu.setText(menuStr[i]);
            // The tag stores the position so one shared switch can map a tap to its action; for
            // example, the third child has tag 2 and opens the calendar.
            ll.setTag(i);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Menu taps before the detail has loaded are ignored.
                    if (model != null){
                        switch ((int)view.getTag()){
                            // 巡检
                            case 0:
                                StageInspectionActivity.startMe(NewProjectDetailActivity.this,
                                        model.getStageName(), model.getStageId(), model.getCurrentStageStatus(), model.getStages());
                                break;
                            // 施工日志
                            case 1:
                                RecordActivity.startMe(NewProjectDetailActivity.this,
                                        model.getProjectId(), model.getStartDate(), model.getEndDate());
                                break;
                            // 工地日历
                            case 2:
                                // The calendar is not opened here; the presenter loads the page
                                // first and the result arrives in onLiveSuccess.
                                mPresenter.loadLivePage(model.getCalendarUrl());
                                break;
                            // 工地设置
                            case 3:
                                AlterProjectInfoActivity.startMe(NewProjectDetailActivity.this, projectId);
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean canRefreshOnUserVisible() {
        // Whether a refresh is due is left to slot 1 of the shared TimestampGate, the same slot
        // initData sets with setTimestamp(1, true).
        return TimestampGate.getInstance().markOnce(1);
    }

    @Override
    protected void firstRefreshData() {
        // The first call always loads; later calls load only when canRefreshOnUserVisible allows
        // it.
        if (isFirst || canRefreshOnUserVisible()){
            mPresenter.loadProjectDetail(projectId);
            isFirst = false;
        }
    }

    /**
     * Replaced on every phone tap, so permission results go to the latest request; it is null
     * before the first tap.
     */
    private PermissionRequest permissionResult;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets PermissionRequest run the success, failure or
        // settings callback.
        permissionResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void initData() {
        projectId = getIntent().getIntExtra("project_id", 0);
        mPresenter = new BuildLivePresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // Sets slot 1, the same slot that canRefreshOnUserVisible checks later.
        TimestampGate.getInstance().setTimestamp(1, true);
        MobSDK.init(this);
    }

    @Override
    protected int setContentView() {
        return R.layout.act_project_detail_new;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    @Override
    protected void initView() {
        // The base layout must be set up before the findViewById lookups below.
        super.initView();
        addTitleName(R.string.project_detail_title);
        addBackBtn(R.mipmap.icon_back_white, this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvCommunityNameAndArea = (TextView) findViewById(R.id.tv_community_name_area);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        imgProject = (ImageView) findViewById(R.id.img_project);
        // The phone, attention and invite views all route their taps to this activity's onClick.
        findViewById(R.id.img_phone).setOnClickListener(this);
        tvBuildingSiteName = (TextView) findViewById(R.id.tv_building_site_name);
        findViewById(R.id.ll_attention).setOnClickListener(this);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        tvAttentionCount = (TextView) findViewById(R.id.tv_attention_count);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        // Runs after the header views are bound so the menu listeners can be wired.
        initMenu();

    }

    @Override
    public void showLoadingDialog() {
        // Any dialog that is still showing is closed first, so repeated calls do not stack
        // dialogs.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                // Pressing back while loading closes the whole screen, not just the dialog.
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void dismissLoadingDialog() {
        // The field is cleared after dismissing, so a second call does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.img_phone:
                // 联系自住人
                permissionResult = new PermissionRequest.PermissionRequestBuilder(this)
                        .addPermission(Manifest.permission.CALL_PHONE)
                        .setCallback(new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onSuccessRequestPermission() {
                                if (model != null) {
                                    // ACTION_DIAL opens the dialer with the owner's number filled
                                    // in and leaves placing the call to the user.
                                    Intent intent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + model.getMobile()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailedRequestPermission() {
                            }

                            @Override
                            public void onJumpSettingPage() {
                                // If the user is sent to the settings page, this screen finishes.
                                finishActivity();
                            }
                        }).request();
                break;
            case R.id.btn_commit:
                // The commit button follows three paths. With status 0 and progress 0 it opens
                // sign-in with the start label. With status 0 and any other progress, for example
                // 2, it asks the presenter to startStage. With any nonzero status it opens sign-in
                // with that status and the stage name.
                if (model.getCurrentStageStatus() == 0){
                    if (model.getProgress() == 0) {
                        SignInActivity.startMe(this, model.getProgress(), model.getProjectId(),
                                model.getStageId(), SystemUtils.getString(this, R.string.sign_in_start));
                    } else {
                        mPresenter.startStage(projectId);
                    }
                } else {
                    SignInActivity.startMe(NewProjectDetailActivity.this, model.getCurrentStageStatus(),
                            model.getProjectId(), model.getStageId(), model.getStageName());
                }
                break;
            case R.id.btn_topr_img:
                // Opens the same edit screen as menu item 3.
                AlterProjectInfoActivity.startMe(NewProjectDetailActivity.this, projectId);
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
        }
    }

    @Override
    public void onLiveSuccess(String url) {
        // Passes both the model's calendar URL and the URL the presenter returned, with the
        // calendar title.
        WebViewActivity.startMe(NewProjectDetailActivity.this, WebViewActivity.FRAGMENT_TEXT, model.getCalendarUrl(), url, 
                SystemUtils.getString(NewProjectDetailActivity.this, R.string.project_calendar));
    }

    @Override
    public void onSuccess(ProjectDetailModel model) {
        // Stored first because addProjectLiveView and every click handler read the field rather
        // than the parameter.
        this.model = model;
        // share content
        model.getShareModel().setSummary(SystemUtils.getString(this, R.string.share_summary));

        // The default image shows while loading and again if the load fails.
        Glide.with(this).load(model.getHouseImage()).error(R.mipmap.default_img)
                .placeholder(R.mipmap.default_img).into(imgProject);
        tvUserName.setText(model.getOwnerName());
        tvAddress.setText(model.getAddress());
        // 关注数量
        tvAttentionCount.setText(String.format(SystemUtils.getString(this, R.string.project_detail_attention_count),
                model.getAttentionCount() == 0 ? "" : "(" + model.getAttentionCount() + ")"));

        String buildingSiteName = model.getSiteName();
        // 工地名称为空时显示默认名称
        if (TextUtils.isEmpty(buildingSiteName)){
            // An empty site name is replaced by a formatted default built from the owner's name.
            String defaultPlaceName = String.format(getResources().getString(R.string.project_detail_site_name),
                    model.getOwnerName());
            tvBuildingSiteName.setText(defaultPlaceName);
        } else {
            tvBuildingSiteName.setText(buildingSiteName);
        }
        // An empty block name is replaced by a placeholder string.
        String code = TextUtils.isEmpty(model.getBlockName()) ?
                SystemUtils.getString(this, R.string.home_apartment_home_empty) : model.getBlockName();
        // An area of 0 is shown as "--"; any other value, for example 85, is shown as "85".
        String area = model.getArea() == 0 ? "--" : "" + model.getArea();
        tvCommunityNameAndArea.setText(String.format(SystemUtils.getString(this, R.string.project_detail_info), code, area));

        // 显示工地进度
        addProjectLiveView();
    }

    /**
     * 显示工地各阶段进度
     */
    private void addProjectLiveView() {

        // Old rows are removed so that a reload does not duplicate them.
        llContainer.removeAllViews();

        // Each ImageModel is one stage row. The getter names don't match their use here:
        // getThumbUrl gives the stage name, getRemark the day count, getUrl the start date and
        // getTitle the end date.
        List<ImageModel> list = model.getImages();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            final ImageModel im = list.get(i);
            LinearLayout itemView = (LinearLayout) View.inflate(this, R.layout.item_project_detail_live, null);
            TextView tvStageName = (TextView) itemView.findViewById(R.id.tv_stage_name);
            TextView tvTotalDays = (TextView) itemView.findViewById(R.id.tv_total_days);
            TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ImageView imgDot = (ImageView) itemView.findViewById(R.id.img_dot);
            
            // A row is grey only when its sort is 0 and it is not the current stage. For example,
            // with current stage 1, row 3 with sort 0 is grey, while row 1 is always highlighted.
            if (im.getSort() == 0 && model.getCurrentStage() != i) {
                // 该阶段未开始
                imgDot.setImageResource(R.drawable.gray_dot);
                tvStageName.setTextColor(SystemUtils.getColor(this, R.color.gen_color_gray));
                tvTotalDays.setTextColor(SystemUtils.getColor(this, R.color.gen_color_gray));
                tvDate.setTextColor(SystemUtils.getColor(this, R.color.gen_color_gray));
            } else {
                imgDot.setImageResource(R.mipmap.project_ic_circle);
                tvStageName.setTextColor(SystemUtils.getColor(this, R.color.color_primary));
                tvTotalDays.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
                tvDate.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
            }
            
            tvStageName.setText(im.getThumbUrl());
            if (TextUtils.isEmpty(im.getRemark())){
                tvTotalDays.setText("");
            } else {
                // The days label is filled only when a remark exists; otherwise it is left blank.
                tvTotalDays.setText(String.format(SystemUtils.getString(this, R.string.project_detail_days), im.getRemark()));
            }
            
            // The first row shows only its start date; later rows show "start至end".
            if (i == 0) {
                tvDate.setText(im.getUrl());
            } else {
                tvDate.setText(im.getUrl() + "至" + im.getTitle());
            }
            
            // The current stage's row shows the action button; every other row shows its pictures
            // instead.
            if (model.getCurrentStage() == i) {
                Button btnCommit = (Button) itemView.findViewById(R.id.btn_commit);
                btnCommit.setVisibility(View.VISIBLE);
                String buttonText = "";
                // project_stage_status needs at least nine entries. Row 0 uses stages[0], and rows
                // 1 to 4 use stages[2i-1] when sort is 0 and stages[2i] otherwise; for example,
                // row 3 with sort 1 gets stages[6]. A current stage above 4 leaves the button text
                // empty.
                String[] stages = getResources().getStringArray(R.array.project_stage_status);
                switch (i) {
                    case 0:
                        buttonText = stages[0];
                        break;
                    case 1:
                        if (im.getSort() == 0) {
                            buttonText = stages[1];
                        } else {
                            buttonText = stages[2];
                        }
                        break;
                    case 2:
                        if (im.getSort() == 0) {
                            buttonText = stages[3];
                        } else {
                            buttonText = stages[4];
                        }
                        break;
                    case 3:
                        if (im.getSort() == 0) {
                            buttonText = stages[5];
                        } else {
                            buttonText = stages[6];
                        }
                        break;
                    case 4:
                        if (im.getSort() == 0) {
                            buttonText = stages[7];
                        } else {
                            buttonText = stages[8];
                        }
                        break;
                }
                btnCommit.setText(buttonText);
                // A tap on this button is handled by the btn_commit branch of onClick.
                btnCommit.setOnClickListener(this);
            } else {
                final String[] tags = im.getTags();
                LinearLayout llImagesContainer = (LinearLayout) itemView.findViewById(R.id.ll_images_container);
                if (tags != null && tags.length > 0) {
                    // copyOf truncates to four, or pads with nulls; for example, two tags give [a,
                    // b, null, null].
                    final String[] images = Arrays.copyOf(tags, 4);// 不足四张时余下的格子空着
                    for (int k = tags.length; k < 4; k++) {
                        // Cells from tags.length to 3 are hidden with INVISIBLE, which keeps their
                        // space so the visible thumbnails stay in their grid positions.
                        llImagesContainer.getChildAt(k).setVisibility(View.INVISIBLE);
                    }
                    llImagesContainer.setVisibility(View.VISIBLE);
                    ImageView imgPic1 = (ImageView) llImagesContainer.findViewById(R.id.img_pic1);
                    ImageView imgPic2 = (ImageView) llImagesContainer.findViewById(R.id.img_pic2);
                    ImageView imgPic3 = (ImageView) llImagesContainer.findViewById(R.id.img_pic3);
                    ImageView imgPic4 = (ImageView) llImagesContainer.findViewById(R.id.img_pic4);
                    // show large picture
                    imgPic1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureBrowseActivity.startMe(NewProjectDetailActivity.this, images[0]);
                        }
                    });
                    // show large picture
                    imgPic2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureBrowseActivity.startMe(NewProjectDetailActivity.this, images[1]);
                        }
                    });
                    // show large picture
                    imgPic3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureBrowseActivity.startMe(NewProjectDetailActivity.this, images[2]);
                        }
                    });
                    // show large picture
                    imgPic4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureBrowseActivity.startMe(NewProjectDetailActivity.this, images[3]);
                        }
                    });

                    // All four slots are loaded, including any padded null entries whose cells
                    // were hidden above.
                    Glide.with(this)
                            .load(images[0])
                            .error(R.mipmap.default_img)
                            .placeholder(R.mipmap.default_img)
                            .into(imgPic1);
                    Glide.with(this)
                            .load(images[1])
                            .error(R.mipmap.default_img)
                            .placeholder(R.mipmap.default_img)
                            .into(imgPic2);
                    Glide.with(this)
                            .load(images[2])
                            .error(R.mipmap.default_img)
                            .placeholder(R.mipmap.default_img)
                            .into(imgPic3);
                    Glide.with(this)
                            .load(images[3])
                            .error(R.mipmap.default_img)
                            .placeholder(R.mipmap.default_img)
                            .into(imgPic4);
                }
            }
            // Rows are appended in list order, so stage index i matches row i.
            llContainer.addView(itemView);
        }

    }

    @Override
    public void onFailed(String error) {
        // The presenter's error text is shown as a short toast.
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

}
