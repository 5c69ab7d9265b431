/*
 * Shows the inspection items of one construction stage and lets the user switch stages from a
 * drop-down in the title bar. The stage id, title, status and stage list come from the launch
 * intent. currentStageId starts at the launched stage and changes when a drop-down row is chosen,
 * and each change asks the presenter to load that stage's items. The presenter answers through
 * onSuccess, which rebinds the list, or onFailed, which shows an empty page. Tapping an item opens
 * either the inspection list or the start-inspection screen, and both paths reset
 * StartInspectionActivity's pass counters.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.StageInspectionContract;
import com.teltedor.buildmanager.model.InspectionSummary;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.presenter.StageInspectionPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.adapter.StageInspectionAdapter;
import com.teltedor.buildmanager.view.widget.DropDownView;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.framework.view.EmptyPageView;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：阶段验收界面
 */
public class StageInspectionActivity extends BaseActivity implements View.OnClickListener, StageInspectionContract.ProjectSettingView, BaseAdapter.OnItemClickListener<InspectionSummary> {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_STAGE_ID = "stage_id";
    private static final String EXTRA_STAGE_MODEL = "stage_model";

    private LoadingDialog loadingDialog;
    private ImageView imgDropDown;
    private TextView tvTitle;
    private DropDownView dropDownView;
    private StageInspectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EmptyPageView emptyView; //空布局
    private StageInspectionContract.ProjectSettingContract mPresenter;

    private int stageId;
    /**
     * Stage whose items are shown; it starts equal to stageId and follows the drop-down selection.
     */
    private int currentStageId;
    private int status;

    /**
     * Stages offered in the drop-down, in the same order as its rows; may be null when the intent
     * has none, which onClick checks before opening.
     */
    private List<StageModel> stageInfoModels;

    /**
     * @param context   上下文
     * @param title     标题
     * @param stageId   阶段Id
     * @param status    进场/离场
     * @param stageList 阶段列表
     */
    public static void startMe(Context context, String title, int stageId, int status, ArrayList<StageModel> stageList) {
        Intent intent = new Intent(context, StageInspectionActivity.class);
        intent.putExtra(EXTRA_STAGE_ID, stageId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putParcelableArrayListExtra(EXTRA_STAGE_MODEL, stageList);
        context.startActivity(intent);
    }

    /**
     * A row position indexes stageInfoModels directly, because the drop-down labels were built
     * from that list in the same order.
     */
    private BaseAdapter.OnItemClickListener<String> popupListener = new BaseAdapter.OnItemClickListener<String>() {
        @Override
        public void onItemClick(View view, int position, String item) {
            tvTitle.setText(item);
            // A rotation of 0 marks the popup as closed for onClick.
            imgDropDown.setRotation(0);
            dropDownView.closePopupWindow();

            currentStageId = stageInfoModels.get(position).getStageId();
            mPresenter.loadDetail(currentStageId);
        }
    };

    @Override
    protected boolean canBack() {
        boolean isBack = true;
        // A back press while the popup is open only closes the popup; a later press closes the
        // screen if the base class allows it.
        if (!dropDownView.isClosedPopupWindow()) {
            dropDownView.closePopupWindow();
            isBack = false;
        }
        return isBack && super.canBack();
    }

    @Override
    protected boolean canRefreshOnUserVisible() {
        // Gate entry 2, set in initData, decides whether becoming visible again triggers a reload.
        return TimestampGate.getInstance().markOnce(2);
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void firstRefreshData() {
        // Loads on the first call and afterwards only when the gate allows; isFirst is cleared
        // after any load.
        if (isFirst || canRefreshOnUserVisible()) {
            mPresenter.loadDetail(currentStageId);
            isFirst = false;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_stage_inspection;
    }

    @Override
    protected void initData() {
        // Sets gate entry 2 before any visibility refresh can query it.
        TimestampGate.getInstance().setTimestamp(2, true);
        mPresenter = new StageInspectionPresenter(this, this);
        setPresenterLifecycle(mPresenter);
    }

    @Override
    protected void initView() {
        RelativeLayout gpTitle = (RelativeLayout) findViewById(R.id.gp_titleview);
        TitleBarViews.addLeftImage(this, gpTitle, R.mipmap.icon_back_white, this);

        Intent intent = getIntent();
        stageId = intent.getIntExtra(EXTRA_STAGE_ID, 0);
        // The drop-down selection starts from the stage this screen was opened for.
        currentStageId = stageId;
        String title = intent.getStringExtra(EXTRA_TITLE);
        status = intent.getIntExtra(EXTRA_STATUS, 0);
        stageInfoModels = intent.getParcelableArrayListExtra(EXTRA_STAGE_MODEL);

        tvTitle = TitleBarViews.setTitleText(gpTitle, title);
        imgDropDown = (ImageView) findViewById(R.id.img_drop_down);
        imgDropDown.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_content);
        LinearLayoutManager liManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(liManager);
        emptyView = (EmptyPageView) findViewById(R.id.layout_empty);

        dropDownView = (DropDownView) findViewById(R.id.drop_down);
        dropDownView.setListener(popupListener);
        dropDownView.setCloseListener(new ObjectCallback() {
            @Override
            public void callback(Object obj) {
                imgDropDown.setRotation(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.img_drop_down:
            case R.id.tv_title:
                // The arrow's rotation doubles as the popup state, 0 for closed and 180 for open,
                // so tapping either the arrow or the title toggles it.
                if (imgDropDown.getRotation() == 0) {
                    // With no stages there is nothing to pick, so a toast is shown instead of the
                    // popup and the arrow stays at 0.
                    if (stageInfoModels == null || stageInfoModels.size() == 0) {
                        SafeToast.makeText(this, SystemUtils.getString(this, R.string.inspection_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imgDropDown.setRotation(180);
                    // Labels are built only once, and later openings reuse them.
                    if (!dropDownView.isInitedView()) {
                        List<String> list = new ArrayList<>();
                        int position = 0;
                        for (int i = 0, size = stageInfoModels.size(); i < size; i++) {
                            StageModel stageInfoModel = stageInfoModels.get(i);
                            list.add(stageInfoModel.getName());
                            // Preselects the current stage's row; for example, stage ids 11, 12,
                            // 13 with currentStageId 13 give position 2, and no match leaves row
                            // 0.
                            if (stageInfoModel.getStageId() == currentStageId) {
                                position = i;
                            }
                        }
                        dropDownView.setData(this, list);
                        dropDownView.setSelectedPosition(position);
                    }
                    dropDownView.openPopupWindow();
                    return;
                }
                imgDropDown.setRotation(0);
                dropDownView.closePopupWindow();
                break;
        }
    }

    @Override
    public void onFailed(String msg, int netType) {
        // netType 3 selects one empty-page style and any other value selects another; in both
        // cases the list is hidden.
        if (netType == 3) {
            emptyView.setData((short) 5, 0);
        } else {
            emptyView.setData((short) 10, 0);
        }
        emptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position, InspectionSummary model) {
        // A zero count opens the inspection list and any other count opens the start-inspection
        // screen; both paths reset the static pass and fail counters.
        if (model.getCount() == 0) {
            InspectionListActivity.startMe(this, model.getId());
            StartInspectionActivity.notPassNumber = 0;
            StartInspectionActivity.passNumber = 0;
        } else {
            StartInspectionActivity.startMe(this, model.getId());
            StartInspectionActivity.notPassNumber = 0;
            StartInspectionActivity.passNumber = 0;
        }
    }

    @Override
    public void onSuccess(List<InspectionSummary> inspections) {
        // A new adapter on each load replaces the previous list entirely.
        mAdapter = new StageInspectionAdapter(inspections);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        emptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        // Backing out of the loading dialog closes the screen.
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

}
