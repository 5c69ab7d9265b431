/*
 * One page of the client list, filtered by the status in its arguments. Pull-to-refresh and
 * load-more both call ProjectListPresenter.loadProjectList, and isStateEqualsRefresh tells the
 * result handlers whether to replace or append. The presenter answers through displayData,
 * onSuccess and onFailed, and displayData forwards two counts to mCallbackListener. A row click
 * either asks the presenter to mark the client, with a reload on success, or dials the row's
 * number once CALL_PHONE is granted.
 */
package com.teltedor.buildmanager.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ClientContract;
import com.teltedor.buildmanager.model.TimeDisplayModel;
import com.teltedor.buildmanager.presenter.ProjectListPresenter;
import com.teltedor.buildmanager.view.adapter.ClientAdapter;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.view.EmptyPageView;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.PhoneUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.brasavik.common.view.refreshlayout.PullRefreshLayout;
import com.brasavik.common.view.refreshlayout.SpacesItemDecoration;
import com.brasavik.common.view.refreshlayout.XRecyclerView;
import com.teltedor.buildmanager.util.TimestampGate;

import java.util.Collections;
import java.util.List;

public class ClientViewPagerFragment extends BaseFragment implements ClientContract.ClientView, PermissionRequest.PermissionCallback,
        BaseAdapter.OnItemClickListener<TimeDisplayModel>, PullRefreshLayout.OnLoadListener, PullRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the status: the first pager tab passes 0 and the second passes 1.
     */
    public static final String EXTRA_STATUS = "current_status"; //当前状态

    private int currentStatus;

    private ProjectListPresenter mPresenter;
    public PullRefreshLayout mRefreshLayout;
    public XRecyclerView mRecyclerView;
    private LinearLayout mEmptyBody;//空白页的定义

    private ClientAdapter mAdapter;

    /**
     * True for a refresh, which replaces the rows and may show the empty page; false for
     * load-more, which appends rows.
     */
    private boolean isStateEqualsRefresh;//是否刷新或是重新加载
    private LoadingDialog loadingDialog;//等待视图

    private String currentMobile;//当前客户的电话号码
    private PermissionRequest permissionResult;

    private ObjectCallback mCallbackListener;

    @Override
    protected int getBody() {
        return R.layout.act_refresh_layout;
    }

    @Override
    public void onInit() {
        mRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.gp_refresh_layout);
        mRecyclerView = (XRecyclerView) root.findViewById(R.id.gp_recycle_view);
        mEmptyBody = (LinearLayout) root.findViewById(R.id.gp_empty_body);

        // Runs once after the first layout, when the recycler has a measured size. It fills
        // mEmptyBody with an empty view of exactly that width and height, and onFailed later casts
        // child 0 of mEmptyBody to EmptyPageView.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mEmptyBody.removeAllViews();
                View v = View.inflate(getActivity(), R.layout.view_empty, null);
                v.setLayoutParams(new ViewGroup.LayoutParams(mRecyclerView.getMeasuredWidth(), mRecyclerView.getMeasuredHeight()));
                mEmptyBody.addView(v);
            }
        });

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(0, 0, 2, 0));
        mPresenter = new ProjectListPresenter(getContext(), this);
        if (mCallbackListener == null) { //系统恢复的页面未经适配器设置回调
            mCallbackListener = (ObjectCallback) getParentFragment();
        }

        // Status 1 does not load here; it loads through setUserVisibleHint or a pull.
        if (currentStatus == 0) { //0表示未联系，进行自动刷新
            mRecyclerView.setRefresh(true);
            onRefresh();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Overriding setArguments sets currentStatus whenever arguments are assigned, including by
        // the pager adapter before the fragment is added; a missing key gives 0.
        currentStatus = args.getInt(EXTRA_STATUS, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onInit, while the views and presenter are still null;
        // such calls only reach super.
        if (mRecyclerView != null) {
            boolean needsRefresh = false;
            if (currentStatus == 0) {
                // Status 0 asks the gate with key 7 and status 1 with key 6. onUpdateStatusSuccess
                // writes these same keys, with each tab writing the key the other tab checks.
                needsRefresh = TimestampGate.getInstance().markOnce(7);
            } else if (currentStatus == 1) {
                needsRefresh = TimestampGate.getInstance().markOnce(6);
            }
            // A refresh needs the gate's answer and both visibility checks. Otherwise a hidden
            // page has its presenter work disposed and its indicators stopped, while a visible
            // page that needs no refresh is left as is.
            if (needsRefresh && isVisibleToUser && isVisible()) {
                mRecyclerView.setRefresh(true);
                onRefresh();
            } else {
                if (!isVisibleToUser || !isVisible()) {
                    mPresenter.dispose();
                    mRefreshLayout.stopRefreshAndLoad();
                }
            }
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {

    }

    @Override
    public void onFailed(String error, short type) {
        mRefreshLayout.stopRefreshAndLoad();
        // Type 1 toasts the error and shows the empty page only when a refresh leaves an existing
        // adapter with zero rows. Any other type, on refresh, clears the rows and shows the empty
        // page with a different code. A failed load-more only stops the indicators.
        if (type == 1) {
            SafeToast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            if (isStateEqualsRefresh && mAdapter != null && mAdapter.getCount() == 0) {
                mEmptyBody.setVisibility(View.VISIBLE);
                ((EmptyPageView) mEmptyBody.getChildAt(0)).setData((short) 10, 0);
            }
        } else {
            if (isStateEqualsRefresh) {
                if (null != mAdapter) {
                    mAdapter.setList(Collections.<TimeDisplayModel>emptyList());
                }
                mEmptyBody.setVisibility(View.VISIBLE);
                ((EmptyPageView) mEmptyBody.getChildAt(0)).setData((short) 5, 0);
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        // Dismissing first means loadingDialog tracks at most one dialog.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onSuccess(boolean hasNext) {
        mRefreshLayout.stopRefreshAndLoad();
        mEmptyBody.setVisibility(View.GONE);
        mRefreshLayout.setNoMore(!hasNext);
    }

    @Override
    public void displayData(List<TimeDisplayModel> list, int notContact, int followUp) {
        // The first result creates the adapter and tells it whether this page is status 0. After
        // that, a refresh replaces the rows and load-more appends them.
        if (mAdapter == null) {
            mAdapter = new ClientAdapter(list, currentStatus == 0);
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (isStateEqualsRefresh) {
                mAdapter.setList(list);
            } else {
                mAdapter.addList(list);
            }
        }
        // Sends {notContact, followUp} on every result, which ClientFragment.callback turns into
        // tab titles. mCallbackListener is set either by the adapter or by the parent fallback in
        // onInit.
        mCallbackListener.callback(new int[]{notContact, followUp});
    }

    //刷新
    @Override
    public void onRefresh() {
        isStateEqualsRefresh = true;
        mPresenter.loadProjectList(isStateEqualsRefresh, currentStatus);
    }

    //加载更多
    @Override
    public void onLoad() {
        isStateEqualsRefresh = false;
        mPresenter.loadProjectList(isStateEqualsRefresh, currentStatus);
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束刷新(上拉刷新,下拉加载更多)
        mRefreshLayout.stopRefreshAndLoad();
    }

    /**
     * 监听项目列表的子元素点击
     *
     * @param view
     * @param position
     * @param model
     */
    @Override
    public void onItemClick(View view, int position, TimeDisplayModel model) {
        switch (view.getId()) {
            case R.id.tv_contact_mark://标记
                mPresenter.updateStatus(model.getItemId());
                break;
            case R.id.tv_contact_call://拨打电话
                // The number is taken from the row's title; an empty or invalid value shows an
                // error toast instead of requesting the permission.
                currentMobile = model.getTitle();
                if (TextUtils.isEmpty(currentMobile) || !PhoneUtils.isValidPhone(currentMobile)) {
                    SafeToast.makeText(getActivity(), R.string.client_mobile_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The request is kept so that onRequestPermissionsResult can hand it the
                    // result and onDestroy can release it; a grant reaches
                    // onSuccessRequestPermission.
                    permissionResult = new PermissionRequest.PermissionRequestBuilder(getActivity())
                            .addPermission(Manifest.permission.CALL_PHONE).setCallback(this).build();
                }
                break;
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != permissionResult) {
            permissionResult.handleResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSuccessRequestPermission() {
        // ACTION_DIAL opens the dialer with currentMobile filled in, which is the number stored at
        // the last call click.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentMobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//以新任务栈的方式打开
        startActivity(intent);
    }

    @Override
    public void onFailedRequestPermission() {

    }

    @Override
    public void onJumpSettingPage() {
        finishSelf();
    }

    @Override
    public void onUpdateStatusSuccess() {
        // Status 0 writes key 6 and status 1 writes key 7, which are the keys the other tab
        // checks; this page then reloads as a refresh.
        if (currentStatus == 0) //未联系
            TimestampGate.getInstance().setTimestamp(6, false);
        else
            TimestampGate.getInstance().setTimestamp(7, false);
        SafeToast.makeText(getActivity(), R.string.common_success, Toast.LENGTH_SHORT).show();
        isStateEqualsRefresh = true;
        mRecyclerView.setRefresh(true);
        mPresenter.loadProjectList(isStateEqualsRefresh, currentStatus);
    }

    @Override
    public void onUpdateStatusFailed(String error) {
        SafeToast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    public void setOnCallbackListener(ObjectCallback callbackListener) {
        mCallbackListener = callbackListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != permissionResult) {
            permissionResult.release();
        }
    }
}
