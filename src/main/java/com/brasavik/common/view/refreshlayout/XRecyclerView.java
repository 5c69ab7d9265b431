/*
 * RecyclerView that can toggle the refresh indicator of a SwipeRefreshLayout parent and does
 * nothing under any other parent; it leaves PullRefreshLayout's load flags untouched.
 */
package com.brasavik.common.view.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示或隐藏外层的刷新状态
     */
    public void setRefresh(boolean refreshing) {
        if (getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getParent()).setRefreshing(refreshing);
        }
    }
}
