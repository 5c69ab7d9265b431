/*
 * Shows the details of one inspection item inside a fragment and puts a start or redo action in
 * the title bar. The item arrives as a Parcelable extra written by startMe. initData styles the
 * title bar, adds the fragment with this activity as its update listener, and creates the
 * presenter. onResume asks the fragment to reload the item, and update then labels the right-hand
 * button from the item's status. Tapping that button either opens StartInspectionActivity or,
 * through the presenter, saves a reset whose success clears TimestampGate keys 2, 3 and 4. The
 * loading dialog calls go to the fragment, so they need initData to have run first.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionDetailContract;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.presenter.BuildDetailPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.fragment.InspectionDetailFragment;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检任务详情页
 */
public class InspectionDetailActivity extends TitleActivity implements View.OnClickListener, InspectionDetailContract.InspectionDetailView, ShortUpdateListener {
  /**
   * Key for the Parcelable InspectionItem extra; startMe writes it and initData reads it back.
   */
  public static final String EXTRA_INSPECTION_MODEL = "inspection_model";

  /**
   * Created on the first update call and only relabelled after that, so repeated updates never add
   * a second right-hand view.
   */
  private TextView tvRight;
  private InspectionItem inspectionItemModel;
  private InspectionDetailFragment inspectionDetailFragment;
  private BuildDetailPresenter inspectionDetailPresenter;

  public static void startMe(Context context, InspectionItem itemInfo) {
    Intent intent = new Intent(context, InspectionDetailActivity.class);
    intent.putExtra(EXTRA_INSPECTION_MODEL, itemInfo);
    context.startActivity(intent);
  }

  @Override
  public void dismissLoadingDialog() {
    // Forwards to the fragment, which exists only after initData; calling this earlier throws a
    // NullPointerException.
    inspectionDetailFragment.dismissDialog();
  }

  @Override
  protected void initData() {
    //6.0及以上在原有标志上追加浅色状态栏（深色图标）
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      // The light status bar flag is ORed into the current visibility so any flags already set
      // stay in place, giving dark icons over the white title bar set below.
      Window window = getWindow();
      View decorView = window.getDecorView();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      decorView.setSystemUiVisibility(option);
    }

    // Null if the activity was started without the extra, and the item id lookups in onClick would
    // then throw.
    inspectionItemModel = getIntent().getParcelableExtra(EXTRA_INSPECTION_MODEL);
    gpTitle.setBackgroundColor(SystemUtils.getColor(this, android.R.color.white));
    TitleBarViews.setTitleText(gpTitle, getString(R.string.inspection_detail_title)).setTextColor(
        SystemUtils.getColor(this, R.color.gen_color_text));
    TitleBarViews.addLeftImage(this, gpTitle, R.mipmap.icon_back_black, this);

    inspectionDetailFragment = new InspectionDetailFragment();
    inspectionDetailFragment.setUIListener(this);
    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
    fm.add(R.id.ll_container, inspectionDetailFragment);
    // Commits even after the state has been saved, at the cost of possibly losing the add on
    // restore instead of throwing.
    fm.commitAllowingStateLoss();

    inspectionDetailPresenter = new BuildDetailPresenter(this,this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_topl_img:
        finishActivity();
        break;
      case R.id.btn_topr_txt:
        // 修改巡检状态
        if (inspectionDetailFragment.getInspectionItemStatus()==0 || inspectionDetailFragment.getInspectionItemStatus()==1) {
          // 巡检开始：把当前巡检项id传给开始巡检页

          //标记状态
          TimestampGate.getInstance().setTimestamp(4,false);

          // The item id travels through a static field rather than the intent, so it has to be
          // assigned before startMe is called.
          StartInspectionActivity.itemId = inspectionItemModel.getItemId();
          StartInspectionActivity.startMe(this, inspectionDetailFragment.getCategoryId());
        }else {
          // 巡检重做：以状态0、空描述、空图片提交当前巡检项
          JSONObject param = new JSONObject();
          try {
            // The reset body serializes as {"status":0,"description":"","img_paths":[]}.
            param.put("status", 0);
            param.put("description","");
            param.put("img_paths",new JSONArray());
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // The outcome comes back through onSuccess or onFailed.
          inspectionDetailPresenter.saveItem(inspectionItemModel.getItemId(),param.toString());
        }
        break;
    }
  }

  @Override
  public void onFailed(String message) {
    SafeToast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the first one after initData, so the status and button label
    // are fresh after returning from StartInspectionActivity.
    inspectionDetailFragment.loadDetailData(inspectionItemModel);
  }

  @Override
  public void onSuccess() {
    /*
    巡检重做成功后,则重置状态为第一次进入巡检项的状态,并刷新列表
     */
    TimestampGate.getInstance().setTimestamp(2,false);
    TimestampGate.getInstance().setTimestamp(3,false);
    TimestampGate.getInstance().setTimestamp(4,false);

    // Clears any id that an earlier start tap left in the static field before the start screen
    // opens again.
    StartInspectionActivity.itemId = 0;
    StartInspectionActivity.startMe(this, inspectionDetailFragment.getCategoryId());
  }

  @Override
  protected int setContentView() {
    return R.layout.act_inspection_detail;
  }

  @Override
  protected int setTitleView() {
    return R.layout.account_gp_title1;
  }

  @Override
  public void showLoadingDialog() {
    inspectionDetailFragment.showDialog();
  }

  @Override
  public void update(short which) {
    // Uses the same status test as onClick so the label matches the action: status 0 or 1 shows
    // the start label, and for example status 2 shows the redo label and a tap saves the reset.
    if (inspectionDetailFragment.getInspectionItemStatus()==0 || inspectionDetailFragment.getInspectionItemStatus()==1) {
      if (tvRight == null) {
        tvRight = (TextView) TitleBarViews.addRightText(this, gpTitle, R.string.inspection_start);
      } else {
        tvRight.setText(R.string.inspection_start);
      }
    } else {
      if (tvRight == null) {
        tvRight = (TextView) TitleBarViews.addRightText(this, gpTitle, R.string.inspection_restart);
      } else {
        tvRight.setText(R.string.inspection_restart);
      }
    }
    tvRight.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
    tvRight.setOnClickListener(this);
  }
}
