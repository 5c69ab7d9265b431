/*
 * Base for list fragments. onInit finds the refresh layout, list and empty container inside root,
 * and gives the list a vertical layout. It registers this fragment as both the pull-to-refresh and
 * the load-more listener, and fills the container with the view from getEmptyView. The refresh,
 * load, close and UI-listener callbacks are empty defaults for subclasses.
 */
package com.brasavik.common.framework;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.brasavik.common.R;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.view.refreshlayout.PullRefreshLayout;
import com.brasavik.common.view.refreshlayout.XRecyclerView;

/**
 * 列表页面片段：下拉刷新、加载更多和空视图
 */
public abstract class BaseListFragment extends BaseFragment implements PullRefreshLayout.OnRefreshListener, PullRefreshLayout.OnLoadListener {
    protected PullRefreshLayout mRefreshLayout;
    protected XRecyclerView mRecyclerView;
    protected ViewGroup mEmptyBody;

    @Override
    public void onInit() {
        mRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.gp_refresh_layout);
        mRecyclerView = (XRecyclerView) root.findViewById(R.id.gp_recycle_view);
        mEmptyBody = (ViewGroup) root.findViewById(R.id.gp_empty_body);
        // Unlike the activity base, nothing here is null-checked, so the layout must contain all
        // three ids.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mEmptyBody.addView(getEmptyView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected View getEmptyView() {
        return View.inflate(getActivity(), R.layout.view_empty, null);
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoad() {
    }
}
