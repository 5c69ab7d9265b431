/*
 * Activity template: onCreate sets the layout from getContentView, then calls initView and
 * initData in that order, and onResume calls firstRefreshData every time the page resumes. Objects
 * passed to setPresenterLifecycle are released by reflection in onDestroy, before the superclass
 * teardown runs.
 */
package com.brasavik.common.framework;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面模板：getContentView → initView → initData
 */
public abstract class BaseActivity extends TrackedActivity {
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
        // A return of 0 skips setContentView, so a subclass that builds its views another way can
        // leave getContentView unset.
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

    /**
     * presenter 释放请求的方法，各模块命名不同
     */
    private static final String[] RELEASE_METHODS = {"refresh", "clear", "dispose", "detach", "clearDisposables"};

    @Override
    protected void onDestroy() {
        for (Object presenter : presenters) {
            // Names are tried in array order, and only the first public no-argument method found
            // is invoked. For example, a presenter with both clear and dispose gets only clear,
            // and one with none of the names is passed over.
            for (String name : RELEASE_METHODS) {
                try {
                    presenter.getClass().getMethod(name).invoke(presenter);
                    break;
                } catch (NoSuchMethodException e) {
                    // 试下一个名字
                } catch (Exception e) {
                    // Anything other than a missing method is rethrown unchecked, and that stops
                    // onDestroy before super.onDestroy.
                    throw new IllegalStateException(e);
                }
            }
        }
        super.onDestroy();
    }
}
