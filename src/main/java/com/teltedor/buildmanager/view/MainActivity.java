/*
 * Hosts the main screen: a sliding side pane with a menu list, a content area that switches
 * between cached fragments, and an overlay container for sharing. MenuPresenter loads the menu
 * items and hands them back through setMenuView, and taps on those items come back to onItemClick.
 * onItemClick then either swaps the content through changeFragment, opens another activity, or
 * places a ShareFragment in the overlay. HomeFragment gets this activity as its listener, so its
 * update calls open the side pane. The Back key goes through canBack, which closes the share
 * overlay and then the pane before it allows the double-press exit.
 */
package com.teltedor.buildmanager.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.contract.MainContract;
import com.teltedor.buildmanager.model.CountLabelModel;
import com.teltedor.buildmanager.presenter.MenuPresenter;
import com.teltedor.buildmanager.util.AppInitializer;
import com.teltedor.buildmanager.view.adapter.MenuAdapter;
import com.teltedor.buildmanager.view.fragment.HomeFragment;
import com.teltedor.buildmanager.view.fragment.ShareFragment;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountManageActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.callback.UiPage;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.RoundImageView;
import com.umeng.message.PushAgent;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainContract.MainView, ShortUpdateListener, BaseAdapter.OnItemClickListener<CountLabelModel> {
    private SlidingPaneLayout mSlidingLayout; // 侧边栏
    private RecyclerView mRecyclerView; // 侧边栏的菜单列表
    private MenuAdapter mAdapter; // 侧边栏列表适配器
    private MenuPresenter mPresenter;

    private Fragment[] fragments;
    private final int FM_COUNT = 2;

    private RoundImageView roundImageView;
    private TextView tvHead;

    private ShareFragment shareFragment;
    private ShareModel shareModel;

    private long clickExitTime = 0;
    private int currentPosition = -1;

    @Override
    protected boolean canBack() {
        // Back handling runs in priority order: the share overlay first, then the open pane, then
        // the home fragment, and only then the exit. Each check gives the earlier layer the chance
        // to consume the press.
        if (shareFragment == null || shareFragment.canBack()) {//如果分享界面是关闭的，才处理返回
            if (mSlidingLayout.isOpen()) {
                mSlidingLayout.closePane(); // 关闭侧边栏
            } else {
                // On any page other than home, the exit path is taken directly; on home,
                // HomeFragment's own canBack must agree first.
                if (currentPosition != 0 || ((UiPage) fragments[0]).canBack()) {
                    if (doubleExitActivity()) ActivityStack.exitApp(this);
                }
            }
        }
        // Always returns false, so any exit happens only through ActivityStack.exitApp above.
        return false;
    }

    /**
     * Two Back presses within 2000 ms exit the app. For example, a press at t=10000 with
     * clickExitTime 0 shows the toast and records 10000; a press at 11500 gives a gap of 1500 and
     * returns true. A press at 12500 instead starts a new window.
     */
    public boolean doubleExitActivity() {
        long curTime = System.currentTimeMillis();
        if (curTime - clickExitTime > 2000) {
            clickExitTime = curTime;
            SafeToast.makeText(this, R.string.main_exit, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    @Override
    protected void initData() {
        mPresenter = new MenuPresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // The array must exist before changeFragment(0) runs. Because currentPosition starts at
        // -1, that first call always adds HomeFragment.
        fragments = new Fragment[FM_COUNT];
        mPresenter.loadMenu();
        // changeFragment calls mSlidingLayout.closePane(), so it depends on initView having
        // assigned mSlidingLayout before initData runs.
        changeFragment(0); // 加载首页fragment
    }

    @Override
    protected void initView() {
        PushAgent.getInstance(this).onAppStart();
        TitleBarViews.density = ScreenUtil.getDensity();
        mSlidingLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        mSlidingLayout.closePane(); // 默认关闭侧边栏
        findViewById(R.id.tv_contact).setOnClickListener(this);

        roundImageView = (RoundImageView) findViewById(R.id.round_img_head);
        tvHead = (TextView) findViewById(R.id.tv_head);
        findViewById(R.id.rl_user_info).setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_menu);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        AppInitializer.getInstance().init(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_contact: // 联系我们
                ContactUsActivity.startMe(this);
                break;
            case R.id.rl_user_info:// 跳转用户信息点击事件
                AccountManageActivity.startMe(this);
                break;
        }
    }

    /**
     * 侧边栏菜单点击事件
     */
    @Override
    public void onItemClick(View view, int position, CountLabelModel item) {
        if (position == 1) {// 已完工工地
            ProjectCompletedActivity.startMe(this);
        } else if (position < FM_COUNT) {
            changeFragment(position);
        } else if (position == FM_COUNT) {// 设置
            SettingActivity.startMe(this);
        } else if (position == FM_COUNT + 1) {// 分享
            mSlidingLayout.closePane(); // 关闭侧边栏
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            // The share data is built once and reused on later share taps.
            if (shareModel == null) {// 填充分享数据model对象
                shareModel = new ShareModel();
                shareModel.setTitle(SystemUtils.getString(this,R.string.share_title));
                shareModel.setSummary(SystemUtils.getString(this,R.string.share_summary));
                shareModel.setUrl("http://app.example/wxshare/about_us.html");
            }
            // A new ShareFragment replaces whatever is in gp_share on each tap. canBack then
            // consults this latest instance.
            shareFragment = new ShareFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("share_model", shareModel);
            shareFragment.setArguments(bundle);
            fm.replace(R.id.gp_share, shareFragment);
            fm.commit();
        }
    }

    /**
     * 改变内容显示
     */
    private void changeFragment(int i) {
        // Selecting the page already shown only closes the pane, so the fragment is not added or
        // shown twice.
        if (currentPosition == i) {
            mSlidingLayout.closePane(); // 关闭侧边栏
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each content fragment is created lazily the first time it is selected and kept in
            // the array. After that it is only shown or hidden, which preserves its state between
            // switches.
            for (int loop = 0; loop < FM_COUNT; loop++) {
                //显示需要显示的fragment
                if (loop == i) {
                    if (fragments[loop] == null) {
                        fragments[loop] = createFragment(loop);
                        transaction.add(R.id.ll_container, fragments[loop]);
                    } else {
                        transaction.show(fragments[loop]);
                    }
                } else {
                    if (fragments[loop] != null) {
                        transaction.hide(fragments[loop]);
                    }
                }
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved. The cost is that the change may be lost on restore.
            transaction.commitAllowingStateLoss();
            mSlidingLayout.closePane(); // 关闭侧边栏
            currentPosition = i; // 记录当前位置
        }
    }

    /**
     * Only position 0 yields a fragment; any other position returns null.
     */
    private Fragment createFragment(int position) {
        Fragment result = null;
        switch (position) {
            case 0:
                result = new HomeFragment();
                ((HomeFragment) result).setUIListener(this);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user info is refreshed on every resume, so changes made in AccountManageActivity
        // appear when the user returns.
        setUserInfoView();
    }

    private void setUserInfoView() {
        tvHead.setText(UserSession.currentUser.getUserName());
        Glide.with(this).load(UserSession.currentUser.getAvatar()).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                String text = UserSession.currentUser.getUserName();
                // If the avatar fails to load, a 64dp square bitmap drawing the user name is used
                // instead.
                BitmapDrawable defaultDrawable = new BitmapDrawable(ImageUtils.createTextBitmap(ScreenUtil.dp2px(64), ScreenUtil.dp2px(64), text));
                roundImageView.setImageDrawable(defaultDrawable);
                // Returning true marks the failure as handled, so Glide does not apply its own
                // error handling to the target.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                roundImageView.setImageBitmap(resource);
                // Returning true means Glide does not set the image itself, because the bitmap was
                // already applied on the line above.
                return true;
            }
        }).into(roundImageView);
    }

    //  ============================================= MenuPresenter 回调 =============================================

    @Override
    public void setMenuView(List<CountLabelModel> list) {
        // Each call builds a fresh adapter and re-attaches the click listener, so a reloaded menu
        // replaces the old list fully.
        mRecyclerView.setAdapter(mAdapter = new MenuAdapter(list));
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void update(short which) {
        // Opens the pane whatever value of which is passed.
        mSlidingLayout.openPane();
    }
}
