/*
 * Lists the inspection items of one category, with a switch that reloads the list using its
 * negated state. The category id comes from the startMe extra. The presenter's results fill a
 * reused adapter and two header texts. Tapping a row opens InspectionDetailActivity with that
 * item. Whether the list reloads when the screen becomes visible again depends on
 * TimestampGate.markOnce(3): initData clears key 3, and InspectionDetailActivity clears it again
 * after a successful redo.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionListContract;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.InspectionSummary;
import com.teltedor.buildmanager.presenter.BuildListPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.adapter.InspectionListAdapter;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

/**
 * 巡检列表
 */
public class InspectionListActivity extends TitleActivity implements View.OnClickListener, InspectionListContract.InspectionListView, BaseAdapter.OnItemClickListener<InspectionItem> {
  /**
   * Private key, so startMe is the only way to pass a category; if the extra is missing the id
   * defaults to 0.
   */
  private static final String EXTRA_CATEGORY_ID = "category_id";

  private int categoryId;
  private SwitchCompat switchCompat;
  private TextView tvCardName;
  private TextView tvNumber;
  private RecyclerView recyclerView;
  private BuildListPresenter mPresenter;
  private InspectionListAdapter mAdapter;
  private LoadingDialog loadingDialog;

  /**
   * Leaves the instance in place so showDialog can reuse it.
   */
  private void dismissDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Built once and reused. Pressing back on the dialog closes the whole activity, not just the
   * dialog.
   */
  private void showDialog() {
    //显示加载框
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog();
      loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
        @Override
        public void onBack() {
          finishActivity();
        }
      });
    }

    loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
  }

  public static void startMe(Context context, int categoryId) {
    Intent intent = new Intent(context, InspectionListActivity.class);
    intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
    context.startActivity(intent);
  }

  @Override
  protected boolean canRefreshOnUserVisible() {
    // The refresh decision rests entirely on gate key 3, which initData and the detail screen's
    // redo success clear.
    return TimestampGate.getInstance().markOnce(3); // 需要刷新列表时为true
  }

  @Override
  protected void firstRefreshData() {
    // Skipped until initData has created the presenter. The switch state is negated, so a checked
    // switch loads with false.
    if (mPresenter != null) {
      showDialog();
      mPresenter.loadList(categoryId, !switchCompat.isChecked(),false);
    }
  }

  @Override
  protected void initData() {
    addBackBtn(R.mipmap.icon_back_white, this);
    addTitleName(R.string.inspection_list_title);

    categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_content);
    //设置布局管理器
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    //添加分割线
    DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    decoration.setDrawable(getResources().getDrawable(R.drawable.divider_drawable));
    recyclerView.addItemDecoration(decoration);

    switchCompat = (SwitchCompat) findViewById(R.id.switch_compat);
    tvCardName = (TextView) findViewById(R.id.tv_card_name);
    tvNumber = (TextView) findViewById(R.id.tv_number);

    mPresenter = new BuildListPresenter(this,this);
    setPresenterLifecycle(mPresenter);
    // Each toggle reloads straight away. For example, switching on calls loadList(categoryId,
    // false, false).
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showDialog();
        mPresenter.loadList(categoryId, !isChecked,false);
      }
    });

    // Resets key 3 during setup, before any visibility refresh asks markOnce(3).
    TimestampGate.getInstance().setTimestamp(3,false);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_topl_img:
        finishActivity();
        break;
    }
  }

  @Override
  public void onItemClick(View view, int position, InspectionItem item) {
    // Passes the whole item on as a Parcelable extra.
    InspectionDetailActivity.startMe(this,item);
  }

  @Override
  public void onListFailed(String error) {
    // A failure only hides the dialog. No message is shown, and the list keeps whatever it showed
    // before.
    dismissDialog();
  }

  @Override
  public void onListSuccess(InspectionSummary model, List<InspectionItem> result) {
    dismissDialog();

    // The adapter is created on the first result. Later results replace its list instead of
    // creating a new adapter.
    if (mAdapter == null) {
      mAdapter = new InspectionListAdapter(result);
      recyclerView.setAdapter(mAdapter);
    } else {
      mAdapter.setList(result);
    }

    mAdapter.setOnItemClickListener(this);
    tvCardName.setText(model.getName() + "");
    // The format string gets the page value first and the count second.
    tvNumber.setText(String.format(SystemUtils.getString(this, R.string.inspection_list_number), model.getPages(), model.getCount()));
  }

  @Override
  protected int setContentView() {
    return R.layout.act_inspection_list;
  }

  @Override
  protected int setTitleView() {
    return R.layout.account_gp_title1;
  }
}
