/*
 * Shows a filterable, paged list of projects and reacts to the presenter's results. onInit sets up
 * the title bar, a drop-down filter menu with three tabs (stage, status, overdue) and the
 * CompletedProjectPresenter. The resume check, pull-to-refresh, load-more and each filter choice
 * all call loadProjectList with the three current filters. The presenter answers through
 * displayProjectList followed by onSuccess, or through onFailed. The shared isStateEqualsRefresh
 * flag tells those callbacks whether the results replace the list or are appended to it; tapping a
 * row opens the project detail screen.
 */
package com.teltedor.buildmanager.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.CompletedProjectContract;
import com.teltedor.buildmanager.model.ProjectBaseModel;
import com.teltedor.buildmanager.presenter.CompletedProjectPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.CreateProjectActivity;
import com.teltedor.buildmanager.view.NewProjectDetailActivity;
import com.teltedor.buildmanager.view.adapter.HomeAdapter;
import com.teltedor.buildmanager.view.widget.MenuDropDownView;
import com.brasavik.common.framework.BaseListFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 首页列表
 */
public class HomeFragment extends BaseListFragment implements View.OnClickListener,CompletedProjectContract.View {
    /**
     * Key into TimestampGate: onInit sets it, and onResume reloads when markOnce reports true for
     * it.
     */
    private final int CURRENT_PROJECT_STATUS = 0;
    private CompletedProjectContract.Presenter mPresenter;
    private HomeAdapter mAdapter;
    private Button btnCreate;
    private TextView tvAlert;
    private ImageView imgEmpty;
    private boolean isFirst = true;
    /**
     * True while the pending request is a refresh (results replace the list and the empty view may
     * show); false for load-more (results are appended).
     */
    private boolean isStateEqualsRefresh;
    private MenuDropDownView dropDownView;

    /**
     * Each filter is -1 for "no filter"; otherwise it holds the chosen menu position minus one,
     * because position 0 is the "all" entry. For example, picking the fourth stage entry (position
     * 3) sets currentStage to 2.
     */
    private int currentStage = -1;
    private int currentStatus = -1;
    private int currentOverdue = -1;

    @Override
    public boolean canBack() {
        boolean result = true;
        // An open drop-down menu takes the back press: it is closed and false is returned so the
        // screen stays.
        if (!dropDownView.isCloseWindowMenu()) {
            dropDownView.closeWindowMenu();
            result = false;
        } else {
            result = super.canBack();
        }
        return result;
    }

    @Override
    public void displayProjectList(List<ProjectBaseModel> list) {
        // The first delivery creates and attaches the adapter whatever the flag says; later
        // deliveries replace or append depending on whether a refresh started the request.
        if (mAdapter == null) {
            mAdapter = new HomeAdapter(list, false);
            mAdapter.setOnItemClickListener(onItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (isStateEqualsRefresh) {
                mAdapter.setList(list);
            } else {
                mAdapter.addList(list);
            }
        }
    }

    @Override
    protected int getBody() {
        return R.layout.fm_home;
    }

    @Override
    protected View getEmptyView() {
        // Keeps references to the empty-view widgets so onFailed can later change its text, image
        // and button; onFailed needs this to have run first.
        View v = View.inflate(getActivity(), R.layout.view_home_empty, null);
        tvAlert = (TextView) v.findViewById(R.id.tv_alert);
        btnCreate = (Button) v.findViewById(R.id.btn_create);
        imgEmpty = (ImageView) v.findViewById(R.id.img_empty);
        TitleBarViews.setBorder(btnCreate, 1f, SystemUtils.getColor(getActivity(), R.color.gen_bg_title));
        TitleBarViews.setCornerRadius(btnCreate, 4f);
        TitleBarViews.setBackgroundColor(btnCreate, SystemUtils.getColor(getActivity(), android.R.color.transparent));
        btnCreate.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topr_img:
                // While the filter menu is open, the add button only closes the menu; a second tap
                // opens the create screen.
                if (!dropDownView.isCloseWindowMenu()) {
                    dropDownView.closeWindowMenu();
                    break;
                } else {
                    //创建工地
                    CreateProjectActivity.startMe(getActivity());
                }
                break;
            case R.id.btn_create:
                CreateProjectActivity.startMe(getActivity());
                break;
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.clear();
        }
    }

    @Override
    public void onFailed(String msg, short type) {
        // Both refresh and load-more spinners stop on every failure.
        mRefreshLayout.stopRefreshAndLoad();
        // Type 1 shows the message as a toast and, on a refresh with nothing listed, switches the
        // empty view to the no-network text. Any other type is handled as an empty result.
        if (type == 1) {
            SafeToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            if (isStateEqualsRefresh && mAdapter != null && mAdapter.getCount() == 0) {
                btnCreate.setVisibility(View.GONE);
                tvAlert.setText(R.string.common_default_not_network);
            }
        }else {
            if (isStateEqualsRefresh) {
                if (mAdapter != null) {
                    mAdapter.setList(Collections.<ProjectBaseModel>emptyList());
                }
                mEmptyBody.setVisibility(View.VISIBLE);
                // With no filter set, the empty view invites the user to create a project; with
                // any filter set, it shows the filter message and hides the create button.
                if (currentOverdue == -1 && currentStatus == -1 && currentStage == -1) {
                    btnCreate.setVisibility(View.VISIBLE);
                    tvAlert.setText(R.string.home_empty_alert_default);
                    imgEmpty.setImageResource(R.mipmap.empty_not_project);
                } else {
                    btnCreate.setVisibility(View.GONE);
                    tvAlert.setText(R.string.home_empty_alert_filter);
                    imgEmpty.setImageResource(R.mipmap.icon_empty_project);
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Sets the gate entry for this key that onResume later checks with markOnce.
        TimestampGate.getInstance().setTimestamp(CURRENT_PROJECT_STATUS, true);
        RelativeLayout rlTitle = (RelativeLayout) root.findViewById(R.id.gp_titleview);
        TitleBarViews.addRightImage(getActivity(), rlTitle, R.mipmap.home_icon_add, R.string.home_add, this);
        TitleBarViews.setTitleText(rlTitle, SystemUtils.getString(getActivity(), R.string.home_title));

        dropDownView = (MenuDropDownView) root.findViewById(R.id.drop_down_home);
        dropDownView.setListener(onTabItemClickListener);
        // The three list arrays are in tab order 0, 1, 2, matching the tabPosition branches in
        // onTabItemClickListener.
        dropDownView.setData(getActivity(), R.array.array_menu_drop_home, new int[]{
                R.array.array_menu_list_stage,
                R.array.array_menu_list_state,
                R.array.array_menu_list_overdue,
        });
        // The presenter is created last; onResume, onRefresh and onLoad dereference it, so they
        // rely on onInit having run.
        mPresenter = new CompletedProjectPresenter(getActivity(), this);
    }

    @Override
    public void onLoad() {
        // A false flag makes displayProjectList append rather than replace.
        isStateEqualsRefresh = false;
        mPresenter.loadProjectList(currentStage, currentStatus, currentOverdue, 0, isStateEqualsRefresh);
    }

    @Override
    public void onRefresh() {
        isStateEqualsRefresh = true;
        mPresenter.loadProjectList(currentStage, currentStatus, currentOverdue, 0, isStateEqualsRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the first resume, or later when markOnce reports true for the key;
        // postRefresh shows the refresh indicator while the request runs.
        if(isFirst||TimestampGate.getInstance().markOnce(CURRENT_PROJECT_STATUS)){
            isFirst=false;
            isStateEqualsRefresh = true;
            mRefreshLayout.postRefresh(true);
            mPresenter.loadProjectList(currentStage, currentStatus, currentOverdue, 0, isStateEqualsRefresh);
        }
    }

    @Override
    public void onSuccess(boolean isCachePageMax) {
        mRefreshLayout.stopRefreshAndLoad();
        mEmptyBody.setVisibility(View.GONE);
        // The no-more state is set whenever isCachePageMax is false, which stops further
        // load-more.
        mRefreshLayout.setNoMore(!isCachePageMax);
    }

    private BaseAdapter.OnItemClickListener<ProjectBaseModel> onItemClickListener = new BaseAdapter.OnItemClickListener<ProjectBaseModel>() {
        @Override
        public void onItemClick(View view, int position, ProjectBaseModel model) {
            NewProjectDetailActivity.startMe(getActivity(), model.getProjectId());
        }
    };

    private BaseAdapter.OnItemClickListener<String> onTabItemClickListener = new BaseAdapter.OnItemClickListener<String>() {
        @Override
        public void onItemClick(View view, int position, String item) {
            // Goes back to the top because the filtered results will replace the list.
            mRecyclerView.scrollToPosition(0);
            int tabPosition = dropDownView.getCurrentSelectTabPosition();
            // Position 0 clears the filter for the selected tab and restores that tab's default
            // title.
            if (position == 0) {//全部
                if (tabPosition == 0) {
                    dropDownView.changeTabName(SystemUtils.getString(getActivity(), R.string.home_menu_stage));
                    currentStage = -1;
                } else if (tabPosition == 1) {
                    dropDownView.changeTabName(SystemUtils.getString(getActivity(), R.string.home_menu_state));
                    currentStatus = -1;
                } else if (tabPosition == 2) {
                    dropDownView.changeTabName(SystemUtils.getString(getActivity(), R.string.home_menu_overdue));
                    currentOverdue = -1;
                }
            } else {
                dropDownView.changeTabName(item);
                if (tabPosition == 0) {
                    // Maps a menu position to a filter value by removing the "all" slot.
                    currentStage = position - 1;
                } else if (tabPosition == 1) {
                    currentStatus = position - 1;
                } else if (tabPosition == 2) {
                    currentOverdue = position - 1;
                }
            }
            // Every choice, including "all", starts a full refresh using all three current
            // filters.
            isStateEqualsRefresh = true;
            mRefreshLayout.postRefresh(true);
            mPresenter.loadProjectList(currentStage, currentStatus, currentOverdue, 0, isStateEqualsRefresh);
        }
    };
}
