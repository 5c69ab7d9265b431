/*
 * Drives a main screen whose three tabs are switched from a bottom bar, with a share overlay on
 * top. onCreate registers this activity as the bar's listener and asks the bar to select tab 0.
 * onSwitchChange then lazily creates that tab's fragment and hides the others. MineFragment gets
 * this activity as its listener, and its update(WHICH_SHARE) call puts a ShareFragment into the
 * overlay container. Permission results are passed down to the child fragments of each hosted
 * fragment.
 */
package com.teltedor.buildmanager.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.view.fragment.ClientFragment;
import com.teltedor.buildmanager.view.fragment.HomeFragment;
import com.teltedor.buildmanager.view.fragment.MineFragment;
import com.teltedor.buildmanager.view.fragment.ShareFragment;
import com.teltedor.buildmanager.view.widget.SwitchBottomView;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.TrackedActivity;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.toast.SafeToast;
import com.umeng.message.PushAgent;

public class NewMainActivity extends TrackedActivity implements SwitchBottomView.OnSwitchChangeListener, ShortUpdateListener {

    /**
     * The update code that MineFragment sends to request the share overlay.
     */
    public static final short WHICH_SHARE = 10;

    private BaseFragment[] fragments;
    private ShareFragment shareFragment;
    private ShareModel shareModel;
    private int currentPosition = 0;
    private long clickExitTime = 0;

    private SwitchBottomView switchBottomView;

    /**
     * The listener is set before switchPosition, so selecting the initial tab can reach
     * onSwitchChange.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_main);

        PushAgent.getInstance(this).onAppStart();
        TitleBarViews.density = ScreenUtil.getDensity();

        fragments = new BaseFragment[3];
        switchBottomView = (SwitchBottomView) findViewById(R.id.include_bottom);
        switchBottomView.setOnSwitchChangeListener(this);
        switchBottomView.switchPosition(currentPosition);
    }

    @Override
    protected boolean canBack() {
        // A press the share overlay consumes stops here. Otherwise Back goes straight to the
        // double-press exit, since there is no side pane to close.
        if (shareFragment == null || shareFragment.canBack()) {//如果分享界面是关闭的，才处理返回
            if (doubleExitActivity()) ActivityStack.exitApp(this);
            return false;
        }
        return false;
    }

    public boolean doubleExitActivity() {
        long curTime = System.currentTimeMillis();
        // A second press within 2000 ms returns true; a later press shows the toast again and
        // restarts the window.
        if (curTime - clickExitTime > 2000) {
            clickExitTime = curTime;
            SafeToast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSwitchChange(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loop bound 3 must match the array size and the cases in createFragment. A fragment
        // is added to fm_body once, then only shown or hidden, so each tab keeps its state.
        for (int loop = 0; loop < 3; loop++) {
            if (loop == position) {
                if (fragments[loop] == null) {
                    fragments[loop] = createFragment(loop);
                    transaction.add(R.id.fm_body, fragments[loop]);
                } else {
                    transaction.show(fragments[loop]);
                }
            } else {
                if (fragments[loop] != null) {
                    transaction.hide(fragments[loop]);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    private BaseFragment createFragment(int position) {
        BaseFragment result = null;
        switch (position) {
            case 0:
                result = new HomeFragment();
                break;
            case 1:
                result = new ClientFragment();
                break;
            case 2:
                result = new MineFragment();
                ((MineFragment) result).setUIListener(this);
                break;

        }
        return result;
    }

    // 分享界面展示
    private void shareFriend() {// 分享
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The share data is built once and reused; a new ShareFragment replaces the contents of
        // gp_share on each call.
        if (shareModel == null) {// 填充分享数据model对象
            shareModel = new ShareModel();
            shareModel.setTitle(SystemUtils.getString(this, R.string.share_title));
            shareModel.setSummary(SystemUtils.getString(this, R.string.share_summary));
            shareModel.setUrl("http://app.example/wxshare/about_us.html");
        }
        shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("share_model", shareModel);
        shareFragment.setArguments(bundle);
        fm.replace(R.id.gp_share, shareFragment);
        fm.commit();
    }

    /**
     * 客户列表以本页申请拨号权限，结果交给其中的页面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results go to the child fragments nested in each top-level fragment, which is where
        // the dialing request is handled.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                child.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void update(short which) {
        // Only WHICH_SHARE triggers an action; any other value is ignored.
        switch (which) {
            case WHICH_SHARE:
                shareFriend();
                break;
        }
    }
}
