/*
 * Swipe-refresh container that also asks for more data when a child list is scrolled to its
 * bottom. Flags allow one load at a time, none after setNoMore(true) and none while refreshing.
 * stopRefreshAndLoad must be called when a refresh or load ends, or no later load fires.
 */
package com.brasavik.common.view.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新，滑到底部加载更多
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;
    private boolean loading;
    private boolean noMore;
    private boolean refreshShown;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener is called without a null check, so it must not be null.
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
        // Only direct RecyclerView children present at call time get a scroll listener, so this
        // must run after the children are added.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // A positive dy with no room left downward means the user scrolled down to
                        // the bottom.
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            load();
                        }
                    }
                });
            }
        }
    }

    private void load() {
        if (loadListener != null && !loading && !noMore && !isRefreshing()) {
            loading = true;
            loadListener.onLoad();
        }
    }

    public void stopRefreshAndLoad() {
        refreshShown = false;
        setRefreshing(false);
        loading = false;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * 显示刷新状态
     */
    public void postRefresh(final boolean refreshing) {
        refreshShown = refreshing;
        post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, so the last value set wins; a
                // stopRefreshAndLoad before a pending post turns it into a hide.
                setRefreshing(refreshShown);
            }
        });
    }
}
