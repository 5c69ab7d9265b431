/*
 * Shows the detail of one inspection item as a single card in a carousel. loadDetailData shows a
 * loading dialog, fills the card title and remark from the item, and asks BuildDetailPresenter for
 * the item's details. The presenter answers with onDetailSuccess, whose gallery list fills a
 * vertical RecyclerView, or with onDetailFailed, which shows a toast. Either reply closes the
 * dialog. onInit must run before loadDetailData because it creates the views and the presenter.
 */
package com.teltedor.buildmanager.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionDetailContract;
import com.teltedor.buildmanager.model.GalleryModel;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.presenter.BuildDetailPresenter;
import com.teltedor.buildmanager.view.adapter.InspectionDetailAdapter;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

/**
 * Function:验房详情(轮播图Item)
 */
public class InspectionDetailFragment extends BaseFragment implements InspectionDetailContract.DetailView {

    private RecyclerView recyclerView;
    private TextView tvCardContent, tvStatusName;
    private BuildDetailPresenter mPresenter;
    private LoadingDialog loadingDialog;
    private ShortUpdateListener listener;
    private InspectionDetailAdapter mAdapter;
    /**
     * Set only from a position-0 success; stays 0 until then.
     */
    private int categoryId;
    private int inspectionItemStatus;

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected int getBody() {
        return R.layout.fm_inspection_detail;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getInspectionItemStatus() {
        return inspectionItemStatus;
    }

    /**
     * Needs onInit to have run and a non-null item; the dialog stays until a presenter callback
     * dismisses it.
     */
    public void loadDetailData(InspectionItem project) {
        showDialog();
        mPresenter.loadDetail(project.getItemId());
        tvCardContent.setText(project.getName());
        tvStatusName.setText(project.getRemark());
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.clear();
        }
    }

    @Override
    public void onDetailFailed(String msg) {
        dismissDialog();
        SafeToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDetailSuccess(List<GalleryModel> list, int position, int categoryId, int inspectionItemStatus) {
        dismissDialog();
        // The adapter is built on the first success and refilled on later ones.
        if (mAdapter == null) {
            mAdapter = new InspectionDetailAdapter(list);
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        // Only a position-0 reply with a listener set stores the category id and status and
        // signals the host with update(0); the host can then read them through the getters.
        if (listener != null && position == 0) {
            this.categoryId = categoryId;
            this.inspectionItemStatus = inspectionItemStatus;
            listener.update((short) 0);
        }
    }

    @Override
    public void onInit() {
        View rlState = root.findViewById(R.id.rl_state);
        TitleBarViews.setBackgroundColor(rlState, SystemUtils.getColor(getActivity(),android.R.color.white));
        TitleBarViews.setCornerRadius(rlState, 6f);
        // A zero-width border in the background colour leaves only the white rounded card.
        TitleBarViews.setBorder(rlState, 0, SystemUtils.getColor(getActivity(),android.R.color.white));
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_content);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        tvCardContent = (TextView) root.findViewById(R.id.tv_card_content);
        tvStatusName = (TextView) root.findViewById(R.id.tv_status_name);
        mPresenter = new BuildDetailPresenter(getActivity(), this);
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // The dialog is created once and reused; its back listener does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
                @Override
                public void onBack() {

                }
            });
        }
        loadingDialog.show(getFragmentManager(), "LoadingDialog");
    }
}
