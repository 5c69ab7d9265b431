/*
 * Builds the user tab: avatar and name from UserSession, a menu list loaded by MenuPresenter, and
 * shortcuts to account management and contact. onInit wires the views and asks MenuPresenter to
 * load the menu, which calls back into setMenuView to fill the RecyclerView. onResume reloads name
 * and avatar each time the tab returns. A tap on a menu row either opens a screen or, for the
 * share entry, is passed up to the host through the ShortUpdateListener given in setUIListener.
 */
package com.teltedor.buildmanager.view.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.MainContract;
import com.teltedor.buildmanager.model.CountLabelModel;
import com.teltedor.buildmanager.presenter.MenuPresenter;
import com.teltedor.buildmanager.view.ContactUsActivity;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.ProjectCompletedActivity;
import com.teltedor.buildmanager.view.SettingActivity;
import com.teltedor.buildmanager.view.adapter.MenuAdapter;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountManageActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.RoundImageView;

import java.util.List;

/**
 * 我的：用户信息、已完工工地、设置、推荐给好友、联系我们
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, MainContract.View,
        BaseAdapter.OnItemClickListener<CountLabelModel> {

    /**
     * Set by the host through setUIListener; it must be set before a share item is tapped, since
     * onItemClick calls it without a null check.
     */
    private ShortUpdateListener listener;
    private RoundImageView roundImageView;
    private TextView tvHead;
    private RecyclerView mRecyclerView;

    @Override
    protected int getBody() {
        return R.layout.fm_mine;
    }

    @Override
    public void onInit() {
        // root is the view inflated from getBody's layout, so lookups work only from onInit on.
        roundImageView = (RoundImageView) root.findViewById(R.id.round_img_head);
        tvHead = (TextView) root.findViewById(R.id.tv_head);
        root.findViewById(R.id.rl_user_info).setOnClickListener(this);
        root.findViewById(R.id.tv_contact).setOnClickListener(this);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_menu);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The presenter is not kept; it reports back by calling setMenuView on this fragment.
        new MenuPresenter(getActivity(), this).loadMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume, not onInit, so a name or avatar changed in account management shows on
        // return.
        String name = UserSession.currentUser.getUserName();
        tvHead.setText(name);
        // 64 dp in pixels, the size of the fallback avatar bitmap.
        int size = ScreenUtil.dp2px(64);
        // If the avatar fails to load, a bitmap drawing the user name is shown in its place.
        Glide.with(this).load(UserSession.currentUser.getAvatar()).asBitmap()
                .error(new BitmapDrawable(getResources(), ImageUtils.createTextBitmap(size, size, name)))
                .into(roundImageView);
    }

    /**
     * 菜单第一项“我的工地”即首页，这里只列其余几项
     */
    @Override
    public void setMenuView(List<CountLabelModel> menus) {
        // menus must hold at least one entry, since subList(1, size) on an empty list throws; the
        // adapter receives a view backed by menus, not a copy.
        MenuAdapter adapter = new MenuAdapter(menus.subList(1, menus.size()));
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, CountLabelModel item) {
        // Positions count from the trimmed list, so 0 is the second menu entry overall.
        switch (position) {
            case 0:
                ProjectCompletedActivity.startMe(getActivity());
                break;
            case 1:
                SettingActivity.startMe(getActivity());
                break;
            default:
                // Every position from 2 on sends WHICH_SHARE to the host instead of opening a
                // screen here.
                listener.update(NewMainActivity.WHICH_SHARE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the user info row and the contact label get this listener in onInit.
        switch (v.getId()) {
            case R.id.rl_user_info:
                AccountManageActivity.startMe(getActivity());
                break;
            case R.id.tv_contact:
                ContactUsActivity.startMe(getActivity());
                break;
        }
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClose() {
    }
}
