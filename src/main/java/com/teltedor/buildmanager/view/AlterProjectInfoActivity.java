/*
 * Screen for editing an existing project's owner details, address, size and city, and for showing
 * its four stage date ranges. On first resume, or when the static isRefresh flag is set, it asks
 * the presenter to load the project. onLoadSuccess fills the form only on a full load, while the
 * stage rows and the date-adjust state are updated on every load. Save validates the form and
 * sends the update, and the delete button asks the presenter to delete. The success callbacks
 * reset timestamp slots in TimestampGate before closing the screen.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.AlterProjectInfoContract;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.presenter.ProjectManagePresenter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.InputUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

public class AlterProjectInfoActivity extends TitleActivity implements View.OnClickListener, AlterProjectInfoContract.AlterProjectInfoView {

    /**
     * 更新数据标识，如果为true，则在onResume时重新加载数据
     */
    public static boolean isRefresh = false;
    /**
     * True until the first onResume triggers the initial load.
     */
    private boolean isFirst = true;
    private int projectId;

    private TextView tvCityName;            // 城市
    private EditText editUserName;          // 业主姓名
    private EditText editPhone;             // 电话
    private EditText editDetailInfo;        // 详细地址
    private EditText editSiteName;
    private EditText editSquareMeter;        // 面积
    private EditText editApartmentName;     // 户型，，四室两厅
    private TextView tvAlterDate;          // 调整日期
    private RelativeLayout[] rlStageDates;
    private LoadingDialog loadingDialog;

    /**
     * Index of the current stage from the last full load; checked against the loaded stage count
     * before opening date editing.
     */
    private int currentStage;
    private ProjectInfo projectModel;

    private List<StageModel> stageInfoModels;

    /**
     * Stays false until a load succeeds, so tapping the date before data arrives only shows a
     * toast.
     */
    private boolean canAlterDate;

    /**
     * Callers pass the project id through the "project_id" extra that initData reads.
     */
    public static void startMe(Context context, int id) {
        Intent intent = new Intent(context, AlterProjectInfoActivity.class);
        intent.putExtra("project_id", id);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.fm_alter_project_info;
    }

    /**
     * Created in initData and bound to the activity lifecycle through setPresenterLifecycle.
     */
    private AlterProjectInfoContract.AlterProjectInfoPresenterContract mPresenter;

    @Override
    protected void initView() {
        super.initView();
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.project_setting_title);

        TitleBarViews.addRightImage(this, gpTitle, R.mipmap.alter_project_delete, R.string.project_setting_delete, this);
        findViewById(R.id.ll_city).setOnClickListener(this);
        tvCityName = findViewById(R.id.tv_city_name);
        editUserName = findViewById(R.id.edit_user_name);
        editPhone = findViewById(R.id.edit_phone);
        editDetailInfo = findViewById(R.id.edit_detail_info);

        editSiteName = findViewById(R.id.edit_site_name);
        editSquareMeter = findViewById(R.id.edit_square_meter);
        editApartmentName = findViewById(R.id.edit_apartment_name);

        // The phone shows the loaded value but cannot be edited, and save never copies it back
        // from the field.
        editPhone.setEnabled(false);

        tvAlterDate = findViewById(R.id.tv_alter_date);
        tvAlterDate.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Four fixed rows; setStageDate fills them by index from the first four stages.
        rlStageDates = new RelativeLayout[4];
        rlStageDates[0] = findViewById(R.id.include_stage_1);
        rlStageDates[1] = findViewById(R.id.include_stage_2);
        rlStageDates[2] = findViewById(R.id.include_stage_3);
        rlStageDates[3] = findViewById(R.id.include_stage_4);

    }

    @Override
    protected void initData() {
        // Defaults to 0 when the extra is missing.
        projectId = getIntent().getIntExtra("project_id", 0);
        isRefresh = false;// 新打开的页面先完整加载（日期页可能已置位）

        projectModel = new ProjectInfo();

        mPresenter = new ProjectManagePresenter(this, this);
        setPresenterLifecycle(mPresenter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.ll_city:
                SelectCityActivity.startMe(this);
                break;
            case R.id.btn_topr_img:
                mPresenter.deleteProject(projectId);
                break;
            case R.id.tv_alter_date:
                if (canAlterDate) {
                    // Date editing needs a stage entry at index currentStage; e.g. currentStage 2
                    // with only 2 stages loaded shows the toast.
                    if (stageInfoModels == null || stageInfoModels.size() <= currentStage) {
                        SafeToast.makeText(this, R.string.project_setting_not_alter, Toast.LENGTH_SHORT).show();
                    } else {
                        EditDateActivity.startMe(this, projectId, currentStage);
                    }
                } else {
                    SafeToast.makeText(this, R.string.project_setting_not_alter, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_save:
                // 基本的数据更新
                projectModel.setOwnerName(editUserName.getText().toString().trim());
                projectModel.setDetailAddress(editDetailInfo.getText().toString().trim());
                projectModel.setApartmentName(editApartmentName.getText().toString().trim());
                projectModel.setSiteName(editSiteName.getText().toString().trim());
                String square = editSquareMeter.getText().toString();
                // An empty area becomes 0, which the check below rejects, as it does an entered 0.
                square = TextUtils.isEmpty(square) ? "0" : square;
                projectModel.setSquareMeter(Integer.parseInt(square));

                InputUtils.hideSoftInput(this);

                // The four text fields must be non-empty after trimming and the area non-zero
                // before anything is sent.
                if (TextUtils.isEmpty(projectModel.getOwnerName()) ||
                        TextUtils.isEmpty(projectModel.getDetailAddress()) ||
                        TextUtils.isEmpty(projectModel.getApartmentName()) ||
                        TextUtils.isEmpty(projectModel.getSiteName()) ||
                        projectModel.getSquareMeter() == 0) {
                    SafeToast.makeText(this, SystemUtils.getString(this, R.string.add_project_next_alert), Toast.LENGTH_SHORT).show();
                } else {

                    // projectModel still carries the loaded phone and any city picked, since save
                    // overwrites only the fields above.
                    mPresenter.updateProject(projectId, projectModel);
                }

                break;
            default:
                break;

        }
    }

    @Override
    public void onLoadSuccess(ProjectInfo project, List<StageModel> stages, int currentStage, boolean isRefresh) {
        // The parameter shadows the static flag. On a refresh the form keeps the user's unsaved
        // edits, and the stored projectModel and currentStage are not replaced.
        if (!isRefresh) {
            projectModel = project;
            this.currentStage = currentStage;
            editUserName.setText(projectModel.getOwnerName());
            editPhone.setText(projectModel.getPhone());
            tvCityName.setText(projectModel.getCityName());
            editApartmentName.setText(projectModel.getApartmentName());
            editDetailInfo.setText(projectModel.getDetailAddress());
            editSquareMeter.setText(projectModel.getSquareMeter() + "");
            editSiteName.setText(projectModel.getSiteName());
        }

        canAlterDate = true;
        stageInfoModels = stages;
        // Compares the passed-in stage, not the field; at stage 3 the date button is hidden, and
        // nothing on this screen shows it again.
        if (currentStage == 3) {
            tvAlterDate.setVisibility(View.GONE);
        }
        setStageDate();
    }

    @Override
    public void onFailed(String error, boolean finish) {
        SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
        // The presenter decides through finish whether the error also closes the screen.
        if (finish) {
            finishActivity();
        }
    }

    @Override
    public void onSuccess() {

        // Resets slots 0 and 5 in the shared TimestampGate and closes any NewProjectDetailActivity
        // on the stack before this screen.
        TimestampGate.getInstance().setTimestamp(0, false);
        TimestampGate.getInstance().setTimestamp(5, false);
        ActivityStack.finishActivity(NewProjectDetailActivity.class);
        finishActivity();
    }

    @Override
    public void onAlterSuccess() {

        // Resets slots 1, 0 and 5 but, unlike onSuccess, closes only this screen.
        TimestampGate.getInstance().setTimestamp(1, false);
        TimestampGate.getInstance().setTimestamp(0, false);
        TimestampGate.getInstance().setTimestamp(5, false);

        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectCityActivity.REQUEST_CODE_SELECT_CITY) {
            // Only a matching result code carries city extras; any other result leaves the city
            // unchanged.
            if (resultCode == SelectCityActivity.RESULT_CODE_SELECT_CITY) {
                String name = data.getStringExtra(SelectCityActivity.EXTRA_SELECT_CITY_NAME);
                projectModel.setCityName(name);
                projectModel.setCityId(data.getStringExtra(SelectCityActivity.EXTRA_SELECT_CITY_ID));
                tvCityName.setText(name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRefresh is read before being cleared, so the presenter learns whether this is a
        // refresh; clearing it stops the next resume from reloading.
        if (isFirst || isRefresh) {
            mPresenter.loadProjectDetail(projectId, isRefresh);
            isFirst = false;
            isRefresh = false;
        }
    }

    private void setStageDate() {
        // Needs at least four stages; with three, for example, the rows keep whatever they showed
        // before.
        if (stageInfoModels == null || stageInfoModels.size() < 4) {
            return;
        }
        int len = rlStageDates.length;
        for (int i = 0; i < len; i++) {
            StageModel stage = stageInfoModels.get(i);
            if (stage == null) {
                continue;
            }
            TextView stageName = rlStageDates[i].findViewById(R.id.tv_stage_name);
            TextView stageTotalDays = rlStageDates[i].findViewById(R.id.tv_total_days);
            TextView stageDate = rlStageDates[i].findViewById(R.id.tv_date);

            stageName.setText(stage.getName());
            // The days label is filled from the stage's sort value.
            stageTotalDays.setText(String.format(SystemUtils.getString(this, R.string.project_setting_days), stage.getSort()));
            // Plan start and end are formatted as yyyy/MM/dd and joined with a dash.
            stageDate.setText(
                    DateUtils.formatDate(stage.getPlanStart(), "yyyy/MM/dd") + "-" +
                            DateUtils.formatDate(stage.getPlanEnd(), "yyyy/MM/dd"));
        }
    }

    @Override
    public void showLoadingDialog() {
        // Closing any open dialog first keeps at most one on screen.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        // Pressing back on the dialog closes the whole screen rather than just the dialog.
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag so it does not stay set after the screen is gone.
        isRefresh = false;
    }
}
