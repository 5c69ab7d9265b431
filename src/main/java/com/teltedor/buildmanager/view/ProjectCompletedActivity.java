/*
 * Lists finished projects with pull-to-refresh and load-more. Every request goes to the
 * presenter's loadProjectList with the same fixed filter; the last argument is true for a fresh
 * first page and false for the next page. currentLoadType is set before each request: 1 means
 * refresh and 2 means load more. displayProjectList reads it to decide whether to replace or
 * append rows, and onFailed reads it to decide whether to change the state view. onResume starts
 * the first load and reloads whenever slot 5 of TimestampGate allows.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.CompletedProjectContract;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.model.ProjectBaseModel;
import com.teltedor.buildmanager.presenter.CompletedProjectPresenter;
import com.teltedor.buildmanager.view.adapter.HomeAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.refreshlayout.PullRefreshLayout;

import java.util.Collections;
import java.util.List;

/**
 * @描述 工地实况 验收页面
 * @包名 com.teltedor.buildmanager.view
 */
public class ProjectCompletedActivity extends TitleActivity implements View.OnClickListener, CompletedProjectContract.View, PullRefreshLayout.OnLoadListener {

    /**
     * 打开页面的方法
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, ProjectCompletedActivity.class);
        context.startActivity(intent);
    }

    private CompletedProjectContract.Presenter mPresenter;
    private HomeAdapter mAdapter;
    /**
     * Makes onResume load once on the first visit even if the gate does not fire.
     */
    private boolean isFirst = true;

    /**
     * Fixed filter values sent with every list request: -1 for stage, status and overdue, and 1
     * for project status.
     */
    private final int CURRENT_STAGE = -1;
    private final int CURRENT_STATUS = -1;
    private final int CURRENT_OVERDUE = -1;
    private final int CURRENT_PROJECT_STATUS = 1;


    @Override
    protected void initData() {

        // 设置验收项目时间戳
        TimestampGate.getInstance().setTimestamp(5, true);

        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.complete_site_title);
        // This activity serves as both the refresh listener and the load-more listener.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);

        // 构建presenter
        mPresenter = new CompletedProjectPresenter(this, this);
        setPresenterLifecycle(mPresenter);
    }

    @Override
    public void onRefresh() {
        // 记录模式为下拉刷新
        currentLoadType = 1;
        // Passing true asks for a fresh first page; onLoad passes false to get the next one.
        mPresenter.loadProjectList(CURRENT_STAGE, CURRENT_STATUS, CURRENT_OVERDUE, CURRENT_PROJECT_STATUS, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
        }
    }

    @Override
    public void onSuccess(boolean hasNext) {
        // Both the refresh and load-more indicators are stopped before the result is applied.
        mRefreshLayout.stopRefreshAndLoad();
        // 如果没有下一页了
        mRefreshLayout.setNoMore(!hasNext);
        changeStateLayout((short) 1);
    }

    @Override
    public void onFailed(String error, short warningType) {
        mRefreshLayout.stopRefreshAndLoad();
        // With warningType 1, the error is toasted, and only a refresh that leaves an empty list
        // switches the state view. With any other type, a refresh clears the list and shows the
        // empty state. A failed load-more of that other type only stops the indicators.
        if (warningType == 1) {
            // 提示错误信息
            SafeToast.makeText(this, error, Toast.LENGTH_SHORT).show();
            // 如果是触发下拉刷新
            if (currentLoadType == 1) {
                // 如果当前没有项目，则切换状态视图
                if (mAdapter == null || mAdapter.getItemCount() == 0) {
                    changeStateLayout((short) 3);
                }
            }
        } else {
            if (currentLoadType == 1) {
                // 清空列表并显示空视图
                if (mAdapter != null) {
                    mAdapter.setList(Collections.emptyList());
                }
                setEmptyTag((short) 5);
                changeStateLayout((short) 2);
            }
        }
    }

    @Override
    public void onLoad() {
        // Setting 2 makes displayProjectList append the next page instead of replacing the list.
        currentLoadType = 2;
        // 加载更多项目
        mPresenter.loadProjectList(CURRENT_STAGE, CURRENT_STATUS, CURRENT_OVERDUE, CURRENT_PROJECT_STATUS, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首次或跟新锁激活
        if (isFirst || TimestampGate.getInstance().markOnce(5)) {
            isFirst = false;
            // 记录模式为下拉刷新
            currentLoadType = 1;
            // The refresh indicator is shown, and the request is sent directly on the next line.
            mRefreshLayout.postRefresh(true);
            // 加载项目列表
            mPresenter.loadProjectList(CURRENT_STAGE, CURRENT_STATUS, CURRENT_OVERDUE, CURRENT_PROJECT_STATUS, true);
        }
    }

    @Override
    public void displayProjectList(List<ProjectBaseModel> list) {
        // 如果适配器为空，则创建
        if (mAdapter == null) {
            // The first result creates the adapter whatever the load type is; later results
            // replace or append according to currentLoadType.
            mAdapter = new HomeAdapter(list, true);
            // 设置项目进入点击事件
            mAdapter.setOnItemClickListener(onItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else if (currentLoadType == 1) {
            // 下拉刷新
            mAdapter.setList(list);
        } else {
            // 上拉加载更多
            mAdapter.addList(list);
        }
    }

    /**
     * 设置 条目的点击监听
     */
    private BaseAdapter.OnItemClickListener<ProjectBaseModel> onItemClickListener = new BaseAdapter.OnItemClickListener<ProjectBaseModel>() {
        @Override
        public void onItemClick(View v, int position, ProjectBaseModel project) {
            // Opens the completed project's detail screen using the tapped item's project id.
            CompleteProjectDetailActivity.startMe(ProjectCompletedActivity.this, project.getProjectId());
        }
    };

}
