/*
 * Fragment template implementing UiPage: the layout from getBody becomes root, onInit runs once
 * the host activity is created, and onClose runs when the view is destroyed, before the superclass
 * teardown.
 */
package com.brasavik.common.framework;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavik.common.callback.UiPage;

/**
 * 页面片段模板：getBody 加载为 root，随后 onInit；销毁视图时 onClose
 */
public abstract class BaseFragment extends Fragment implements UiPage {
    protected View root;

    protected abstract int getBody();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(getBody(), container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInit();
    }

    @Override
    public void onDestroyView() {
        onClose();
        super.onDestroyView();
    }

    @Override
    public boolean canBack() {
        return true;
    }

    /**
     * 关闭所在的页面
     */
    protected void finishSelf() {
        Activity activity = getActivity();
        // A TrackedActivity host is closed through finishActivity and any other attached activity
        // through finish; a detached fragment does nothing.
        if (activity instanceof TrackedActivity) {
            ((TrackedActivity) activity).finishActivity();
        } else if (activity != null) {
            activity.finish();
        }
    }
}
