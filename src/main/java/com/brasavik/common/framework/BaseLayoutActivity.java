/*
 * Base for list screens. initView finds a refresh layout, a list and an empty-page container by
 * fixed ids. changeStateLayout either hides the container or shows an empty or no-network page in
 * it. That page is inflated on first use and then reused, and the empty-data state shows the tag
 * set through setEmptyTag.
 */
package com.brasavik.common.framework;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.brasavik.common.R;
import com.brasavik.common.framework.view.EmptyPageView;
import com.brasavik.common.view.refreshlayout.PullRefreshLayout;
import com.brasavik.common.view.refreshlayout.XRecyclerView;

/**
 * 列表页面：刷新列表 + 空视图
 */
public abstract class BaseLayoutActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener {
    protected PullRefreshLayout mRefreshLayout;
    protected XRecyclerView mRecyclerView;
    protected int currentLoadType = 1;// 1:下拉刷新 2:加载更多
    private ViewGroup mEmptyBody;
    private short emptyTag = 1;

    @Override
    protected void initView() {
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.gp_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.gp_recycle_view);
        mEmptyBody = (ViewGroup) findViewById(R.id.gp_empty_body);
        // The list is optional in the layout; without it, no layout manager is set.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    public void onRefresh() {
    }

    protected void setEmptyTag(short tag) {
        emptyTag = tag;
    }

    /**
     * @param state 1:列表 2:空数据 3:无网络
     */
    protected void changeStateLayout(short state) {
        if (mEmptyBody == null) {
            return;
        }
        if (state == 1) {
            mEmptyBody.setVisibility(View.GONE);
            return;
        }
        if (mEmptyBody.getChildCount() == 0) {
            View.inflate(this, R.layout.view_empty, mEmptyBody);
        }
        ((EmptyPageView) mEmptyBody.getChildAt(0)).setData(state == 2 ? emptyTag : (short) 10, 0);
        mEmptyBody.setVisibility(View.VISIBLE);
    }
}
