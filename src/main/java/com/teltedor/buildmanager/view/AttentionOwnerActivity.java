/*
 * Shows the list of owners following a project, with the total count above it. initData sets up
 * the title, the list and the presenter, then runs onRefresh, which asks the presenter for the
 * project's list. The presenter answers through onSuccess or onFailed, and both stop the refresh
 * indicator and switch the state layout.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.AttentionOwnerContract;
import com.teltedor.buildmanager.model.TimeDisplayModel;
import com.teltedor.buildmanager.presenter.PageListPresenter;
import com.teltedor.buildmanager.view.adapter.AttentionOwnerAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.view.refreshlayout.SpacesItemDecoration;
import com.mob.MobSDK;

import java.util.Collections;
import java.util.List;

/**
 * description: 该类内容: 关注业主列表
 */

public class AttentionOwnerActivity extends TitleActivity implements View.OnClickListener, AttentionOwnerContract.AttentionOwnerView {

    private PageListPresenter mPresenter;
    private int projectId;

    private TextView tvAttentionCount;
    private AttentionOwnerAdapter mAdapter;

    public static void startMe(Context context, int projectId) {
        Intent intent = new Intent(context, AttentionOwnerActivity.class);
        intent.putExtra("project_id", projectId);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.act_attention_owner;
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.attention_owner_title);

        tvAttentionCount = findViewById(R.id.tv_attention_count);

        // The activity itself is the refresh listener, so pull-to-refresh runs onRefresh.
        mRefreshLayout.setOnRefreshListener(this);
        // Both the layout manager and the presenter get their context from MobSDK rather than from
        // the activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MobSDK.getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(0, 0, 2, 0));

        mPresenter = new PageListPresenter(MobSDK.getContext(), this);

        // Read before onRefresh below, since the load uses it; a missing extra gives 0.
        projectId = getIntent().getIntExtra("project_id", 0);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(List<TimeDisplayModel> data, int total) {
        mRefreshLayout.stopRefreshAndLoad();
        changeStateLayout((short) 1);

        tvAttentionCount.setText(total + "");

        // The adapter is built on the first success and reused after, so later loads replace its
        // list instead of setting a new adapter.
        if (mAdapter == null) {
            mAdapter = new AttentionOwnerAdapter(data);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(data);
        }
    }

    @Override
    public void onFailed(String error, short loadType) {
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter != null) {
            // A failure empties an existing list rather than leaving old rows under the empty
            // state.
            mAdapter.setList(Collections.<TimeDisplayModel>emptyList());
        }
        setEmptyTag((short) 1);
        // The loadType from the presenter picks which state layout is shown.
        changeStateLayout(loadType);
    }

    @Override
    public void onRefresh() {
        // Sets the inherited currentLoadType to 1 before asking the presenter for the list.
        currentLoadType = 1;
        mPresenter.loadPageList(projectId);
    }
}
