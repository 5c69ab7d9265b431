/*
 * Builds the fragment view from a shell layout that has a title area and a body area. The title is
 * filled from setTitleView, or from the default title layout when that returns 0, and the body
 * from getBody. gpTitle is looked up only after the title is inflated, so the title helpers work
 * only after onCreateView.
 */
package com.brasavik.common.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.common.R;

/**
 * 带标题栏的页面片段，同 TitleActivity
 */
public abstract class TitleFragment extends BaseFragment {
    protected ViewGroup gpTitle;

    protected int setTitleView() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fm_gen_tilte, container, false);
        // Replaces BaseFragment's inflation entirely: getBody is inflated into gp_body instead of
        // becoming the root.
        int id = setTitleView();
        inflater.inflate(id == 0 ? R.layout.gp_title : id, (ViewGroup) root.findViewById(R.id.gp_title_body), true);
        // gpTitle must be found inside either the shell or the title layout just inflated; the
        // title helpers below all write into it.
        gpTitle = (ViewGroup) root.findViewById(R.id.gp_titleview);
        inflater.inflate(getBody(), (ViewGroup) root.findViewById(R.id.gp_body), true);
        return root;
    }

    protected TextView addTitleName(int resId) {
        return TitleBarViews.setTitleText(getActivity(), gpTitle, resId);
    }

    protected TextView addTitleName(String title) {
        return TitleBarViews.setTitleText(gpTitle, title);
    }

    protected void addBackBtn(int resId, View.OnClickListener listener) {
        TitleBarViews.addLeftImage(getActivity(), gpTitle, resId, listener);
    }
}
