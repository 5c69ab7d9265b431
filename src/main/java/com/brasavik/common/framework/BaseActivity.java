package com.brasavik.common.framework;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面模板：getContentView → initView → initData
 */
public abstract class BaseActivity extends BaseActivity3 {
    protected boolean isFirst = true;
    private final List<Object> presenters = new ArrayList<>();

    protected int getContentView() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected boolean canRefreshOnUserVisible() {
        return false;
    }

    protected void firstRefreshData() {
    }

    /**
     * 页面销毁时释放presenter的请求
     */
    protected void setPresenterLifecycle(Object presenter) {
        presenters.add(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getContentView();
        if (id != 0) {
            setContentView(id);
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        firstRefreshData();
    }

    @Override
    protected void onDestroy() {
        for (Object presenter : presenters) {
            if (presenter instanceof Refreshable) {
                ((Refreshable) presenter).refresh();
            }
        }
        super.onDestroy();
    }
}
