/*
 * Shows a project's live photos, one page per room, in a vertical pager with a share panel.
 * startMe passes the project id and a ShareModel. initData reads them and asks ItemPresenter for
 * the room photo lists, and onSuccess either fills the fragments array that the inner adapter
 * reads or shows the empty page. The share icon puts a ShareFragment into gp_share, and canBack
 * lets that fragment hold back navigation.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ProjectLiveContract;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.model.RoomPhoto;
import com.teltedor.buildmanager.presenter.ItemPresenter;
import com.teltedor.buildmanager.view.fragment.RoomLiveFragment;
import com.teltedor.buildmanager.view.fragment.ShareFragment;
import com.teltedor.buildmanager.view.widget.VerticalViewPager;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.framework.view.EmptyPageView;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表展示界面
 */
public class ProjectLiveActivity extends BaseActivity implements View.OnClickListener, ProjectLiveContract.View {

    private VerticalViewPager viewPager;
    /**
     * Built in onSuccess and read by the adapter by position; its length is the page count.
     */
    private Fragment[] fragments;
    /**
     * The share panel opened last, or null; canBack consults it.
     */
    private ShareFragment shareFragment;

    private int projectId;
    private ProjectLiveContract.Presenter mPresenter;
    private EmptyPageView emptyView;

    private ShareModel shareModel;
    private LoadingDialog loadingDialog;

    public static void startMe(Context context, int projectId, ShareModel shareModel) {
        Intent intent = new Intent(context, ProjectLiveActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("share_model", shareModel);
        context.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.act_project_live;
    }

    @Override
    protected boolean canBack() {
        // Back is refused while the share panel reports it cannot go back; otherwise the base
        // class decides.
        if (shareFragment != null && !shareFragment.canBack()) {
            return false;
        }
        return super.canBack();
    }

    @Override
    protected void initView() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.gp_titleview);
        TitleBarViews.addLeftImage(this, viewGroup, R.mipmap.icon_back_white, this);
        TitleBarViews.setTitleText(viewGroup, SystemUtils.getString(this, R.string.project_live));
        TitleBarViews.addRightImage(this, viewGroup, R.mipmap.icon_share, R.string.project_live_share, this);
        viewPager = (VerticalViewPager) findViewById(R.id.vp_live);
        emptyView = (EmptyPageView) findViewById(R.id.layout_empty);
        // Starts hidden and is shown on empty data or failure; its visibility also tells the share
        // icon whether there is anything to share.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        projectId = getIntent().getIntExtra("project_id", 0);
        shareModel = getIntent().getParcelableExtra("share_model");
        mPresenter = new ItemPresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // Loading starts at once with the project id, which is 0 if the extra was missing.
        mPresenter.loadProjectLive(projectId);
    }

    /**
     * Replaces any earlier dialog, so at most one is held; backing out of it finishes the
     * activity.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
            @Override
            public void onBack() {
                finishActivity();
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                onBackPressed();
                break;
            case R.id.btn_topr_img:
                if (emptyView.getVisibility() == View.VISIBLE) {
                    SafeToast.makeText(this, getString(R.string.project_live_not_share), Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap creates a new ShareFragment that replaces whatever gp_share held,
                    // passing shareModel under "share_model".
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    shareFragment = new ShareFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("share_model", shareModel);
                    shareFragment.setArguments(bundle);
                    transaction.replace(R.id.gp_share, shareFragment);
                    transaction.commit();
                }
                break;
        }
    }

    @Override
    public void onSuccess(List<List<RoomPhoto>> roomPhotos) {
        // One page per room. No rooms, or any room with no photos, shows empty page code 5 and
        // leaves the adapter unset.
        int roomNum = roomPhotos.size();
        if (roomNum > 0) {
            fragments = new Fragment[roomNum];
            for (int i = 0; i < roomNum; i++) {
                // An empty room abandons the whole pager and returns before the adapter is set;
                // e.g. room sizes [3, 0, 2] show the empty page although the first room has
                // photos.
                if (roomPhotos.get(i).size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    emptyView.setData((short) 5, 0);
                    return;
                }
                RoomLiveFragment roomLiveFragment = new RoomLiveFragment();
                Bundle bundle = new Bundle();
                // The cast expects each room's list to be an ArrayList of parcelable photos.
                bundle.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) roomPhotos.get(i));
                // Only the final room is flagged; with 3 rooms, index 2 gets true.
                bundle.putBoolean("last", i == roomNum - 1);
                roomLiveFragment.setArguments(bundle);
                fragments[i] = roomLiveFragment;
            }
            // Set only after every slot is filled, so getItem never returns a null entry.
            viewPager.setAdapter(new VerticalViewAdapter(getSupportFragmentManager()));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            emptyView.setData((short) 5, 0);
        }
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        emptyView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // Failure uses empty-page code 10 where the empty-data cases use 5.
        emptyView.setData((short) 10, 0);
    }

    /**
     * Reads the outer fragments array each time it is asked, returning the same fragment instances
     * whenever the pager requests a page again.
     */
    class VerticalViewAdapter extends FragmentStatePagerAdapter {
        public VerticalViewAdapter(FragmentManager parent) {
            super(parent);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
