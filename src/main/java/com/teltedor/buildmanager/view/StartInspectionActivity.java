/*
 * Drives a card-swiping inspection screen for one category. It loads the category's items through
 * the list presenter, stacks one text card per item in the swipe view, and records a pass or fail
 * for the top card when the confirm or cancel button is tapped. Each tap lowers the remaining
 * count, saves a status JSON through the detail presenter and bumps the static pass or fail
 * counter; when the count hits zero it opens the completion screen and finishes. A long press
 * instead opens the description screen for the top card, and a matching result removes that card.
 * Opening the slide-up details swaps the title bar texts and loads the top card into the detail
 * fragment.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.InspectionListContract;
import com.teltedor.buildmanager.model.InspectionItem;
import com.teltedor.buildmanager.model.InspectionSummary;
import com.teltedor.buildmanager.presenter.BuildDetailPresenter;
import com.teltedor.buildmanager.presenter.BuildListPresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.fragment.InspectionDetailFragment;
import com.teltedor.buildmanager.view.widget.SlideDetailsLayout;
import com.teltedor.buildmanager.view.widget.SwipeCardView;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartInspectionActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, InspectionListContract.InspectionListView, SlideDetailsLayout.OnSlideDetailsListener {

    /**
     * Intent extra key written by startMe and read back in initData, which falls back to 0 when it
     * is absent.
     */
    private static final String EXTRA_CATEGORY_ID = "category_id";


    /**
     * Public static counters raised in clickInspection and never reset here, so they carry over
     * between instances of this activity within the process.
     */
    public static int passNumber = 0;
    public static int notPassNumber = 0;

    /**
     * When nonzero, onListSuccess moves the item with this id to the front of the list, which
     * makes it the top card.
     */
    public static int itemId = 0;

    private ViewGroup gpTitle;
    private SlideDetailsLayout slideDetailsLayout;
    private TextView tvTitleName;
    private TextView tvRight;
    private InspectionDetailFragment fmDetail;
    /**
     * Mirrors the slide layout's state as reported to onStatusChanged; initData starts it at
     * CLOSE, and the back and right-title handlers branch on it.
     */
    private SlideDetailsLayout.Status currentStatus;

    private TextView tvCardName;
    private TextView tvNumber;
    private int remainNumber; //!< 未验收的编号数
    private BuildListPresenter mListPresenter;
    /**
     * Items from the last successful load; every card's tag is an index into this list after its
     * reordering.
     */
    private List<InspectionItem> lists;
    private SwipeCardView swipeCardView;
    private LoadingDialog loadingDialog;
    public static int categoryId; //!< 类别id
    private BuildDetailPresenter inspectionDetailPresenter;

    /**
     * Launches this screen with the category id in the extras.
     */
    public static void startMe(Context context, int categoryId) {
        Intent intent = new Intent(context, StartInspectionActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        context.startActivity(intent);
    }

    /**
     * While the details panel is open, back closes it and is consumed; otherwise the base class
     * decides.
     */
    @Override
    protected boolean canBack() {
        boolean canBack = true;
        if (currentStatus == SlideDetailsLayout.Status.OPEN) {
            slideDetailsLayout.smoothClose(true);
            canBack = false;
        } else {
            canBack = super.canBack();
        }
        return canBack;
    }

    @Override
    protected void firstRefreshData() {
        // Guarded by gate slot 4, which initView resets, and skipped if the presenter is not yet
        // created.
        if (TimestampGate.getInstance().markOnce(4)) {
            if (mListPresenter != null) {
                showDialog();
                mListPresenter.loadList(categoryId, true, true);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.act_inspection_start;
    }

    @Override
    protected void initData() {
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
        currentStatus = SlideDetailsLayout.Status.CLOSE;
        // The activity is passed twice because it also implements the list view callbacks
        // onListSuccess and onListFailed.
        mListPresenter = new BuildListPresenter(this, this);
        inspectionDetailPresenter = new BuildDetailPresenter(this);
    }

    @Override
    protected void initView() {
        // Resets gate slot 4 before firstRefreshData checks it.
        TimestampGate.getInstance().setTimestamp(4, false);
        // The light status bar and white status bar colour are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ScreenUtil.setStatusBarLightMode(getWindow(), true);
            ScreenUtil.setStatusBarColor(getWindow(), SystemUtils.getColor(this, android.R.color.white));
        }
        gpTitle = (ViewGroup) findViewById(R.id.gp_titleview);
        TitleBarViews.addLeftImage(this, gpTitle, R.mipmap.icon_back_black, this);
        tvTitleName = TitleBarViews.setTitleText(this, gpTitle, R.string.inspection_title);
        tvTitleName.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
        gpTitle.setBackgroundColor(SystemUtils.getColor(this, android.R.color.white));
        tvRight = (TextView) TitleBarViews.addRightText(this, gpTitle, R.string.inspection_more);
        tvRight.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
        tvRight.setOnClickListener(this);

        tvCardName = (TextView) findViewById(R.id.tv_card_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);

        View imgBtnCancel = findViewById(R.id.img_btn_cancel);
        imgBtnCancel.setOnClickListener(this);
        // Both buttons take a tap for a quick pass or fail and a long press for the description
        // screen.
        imgBtnCancel.setOnLongClickListener(this);

        View imgBtnConfirm = findViewById(R.id.img_btn_confirm);
        imgBtnConfirm.setOnClickListener(this);
        imgBtnConfirm.setOnLongClickListener(this);

        slideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slide_layout_inspection);
        slideDetailsLayout.setOnSlideDetailsListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fmDetail = new InspectionDetailFragment();
        transaction.replace(R.id.fl_content, fmDetail);// 实例化内容详细Fragment对象
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved.
        transaction.commitAllowingStateLoss();
        // 初始化卡片视图
        swipeCardView = (SwipeCardView) findViewById(R.id.swipe_card_view);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the description screen's own request and result codes remove a card; other results
        // are ignored.
        if (requestCode == InspectionDescriptionActivity.REQUEST_CODE &&
                resultCode == InspectionDescriptionActivity.RESULT_CODE) {
            int count = swipeCardView.getChildCount();
            if (count > 0) {
                // The last child is the top card, because onListSuccess adds list index 0 last.
                View view = swipeCardView.getChildAt(count - 1);
                swipeCardView.removeView(view);
                // Pre-decrement updates the field before formatting, so a remaining count of 5
                // shows 4.
                tvNumber.setText(String.format(SystemUtils.getString(this, R.string.inspection_list_remain_number), --remainNumber));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                onBackPressed();
                break;
            case R.id.btn_topr_txt:
                // The right title text opens the full list while details are closed and closes the
                // details while they are open.
                if (currentStatus == SlideDetailsLayout.Status.CLOSE) {
                    InspectionListActivity.startMe(this, categoryId);
                } else {
                    slideDetailsLayout.smoothClose(true);
                }
                break;

            case R.id.img_btn_cancel: //!< 不通过
                clickInspection(false);
                break;

            case R.id.img_btn_confirm: //!< 通过
                clickInspection(true);
                break;

            default:
                break;
        }
    }

    private void clickInspection(boolean isPass) {
        // Nothing happens unless the swipe view reports it is ready for the next operation; gate
        // slots 2 and 1 are then cleared before the swipe.
        if (swipeCardView.isNextOperating()) {
            TimestampGate.getInstance().setTimestamp(2, false);
            TimestampGate.getInstance().setTimestamp(1, false);
            View view = null;
            if (isPass) {
                view = swipeCardView.rightTranslation();
            } else {
                view = swipeCardView.leftTranslation();
            }

            // A null view means no card was swiped away, so nothing is counted or saved.
            if (view != null) {
                // The tag is the list index set in onListSuccess, which maps the card back to its
                // item.
                int index = (Integer) view.getTag(R.id.swipe_card_view);
                tvNumber.setText(String.format(SystemUtils.getString(this, R.string.inspection_list_remain_number), --remainNumber));
                JSONObject object = new JSONObject();
                try {
                    // Status 2 means pass and 1 means fail, the same codes onLongClick hands to
                    // the description screen.
                    object.put("status", isPass ? 2 : 1);
                    object.put("description", "");
                    object.put("img_paths", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A quick verdict is saved with an empty description and no images.
                inspectionDetailPresenter.saveItem(lists.get(index).getItemId(), object.toString());

                if (isPass) {
                    passNumber++;
                } else {
                    notPassNumber++;
                }

                // For example, with 1 remaining a tap brings it to 0, so the completion screen
                // opens and this activity finishes.
                if (remainNumber == 0) {
                    InspectionCompleteActivity.startMe(this, categoryId);
                    finishActivity();
                }
            }
        }
    }

    @Override
    public void onListFailed(String error) {
        // A failed load only closes the loading dialog; the error text is not shown.
        dismissDialog();

    }

    /**
     * 列表下载成功
     */
    @Override
    public void onListSuccess(InspectionSummary infoAll, List<InspectionItem> infos) {

        dismissDialog();

        // The remaining count comes from the summary's count rather than from the size of the item
        // list.
        remainNumber = infoAll.getCount();
        tvCardName.setText("" + infoAll.getName());
        tvNumber.setText(String.format(SystemUtils.getString(this, R.string.inspection_list_remain_number), remainNumber));

        lists = infos;
        swipeCardView.removeAllViews();

        // 将 itemId 对应的放到首位
        if (itemId != 0) {
            // For example, [A, B, C] with C's id becomes [C, A, B]; the loop stops after the move,
            // so the cached size stays valid.
            for (int i = 0, size = lists.size(); i < size; i++) {
                InspectionItem item = lists.get(i);
                if (item.getItemId() == itemId) {
                    if (i != 0) {
                        lists.add(0, lists.remove(i));
                    }
                    break;
                }
            }
        }

        // Cards are added from the last index to the first, so index 0 ends up as the last child,
        // the one the other handlers treat as the top card.
        for (int i = lists.size() - 1; i >= 0; i--) {

            InspectionItem info = lists.get(i);
            TextView textView = new TextView(this);
            textView.setBackgroundResource(R.drawable.project_detail_bg);
            TitleBarViews.setBorder(textView, 2.0F, getResources().getColor(R.color.gen_color_divider));
            textView.setText(info.getName());
            textView.setTag(R.id.swipe_card_view, i);
            textView.setTextColor(getResources().getColor(R.color.gen_color_text));
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER);
            // Adds 12dp of horizontal padding on each side so long names do not touch the card
            // border.
            textView.setPadding(ScreenUtil.dp2px(12.0F), 0, ScreenUtil.dp2px(12.0F), 0);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);

            swipeCardView.addView(textView);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Cancel maps to status 1 and confirm to status 2; the final flag tells the description
        // screen whether this is the last card.
        int status = 1;
        if (v.getId() == R.id.img_btn_confirm) {
            status = 2;
        }
        int count = swipeCardView.getChildCount();
        if (count > 0) {
            View view = swipeCardView.getChildAt(count - 1);
            int index = (Integer) view.getTag(R.id.swipe_card_view);
            InspectionDescriptionActivity.startMe(
                    this, lists.get(index), status, swipeCardView.getChildCount() == 1);
        }
        // Returning true consumes the long press, so the tap handler does not also fire.
        return true;
    }

    @Override
    public void onStatusChanged(SlideDetailsLayout.Status status) {
        // Closing restores the main titles; any other state shows the detail titles and loads the
        // top card's item into the fragment, if a card remains.
        currentStatus = status;
        if (status == SlideDetailsLayout.Status.CLOSE) {
            tvTitleName.setText(R.string.inspection_title);
            tvRight.setText(R.string.inspection_more);

        } else {
            tvTitleName.setText(R.string.inspection_detail_title);
            tvRight.setText(R.string.inspection_start);
            int count = swipeCardView.getChildCount();
            if (count > 0) {
                fmDetail.loadDetailData(
                        lists.get((Integer)swipeCardView.getChildAt(count - 1)
                                .getTag(R.id.swipe_card_view)));
            }
        }
    }

    private void dismissDialog() {
        // Safe to call before any dialog was created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showDialog() {
        // The dialog is created once and reused on later shows; pressing back on it finishes the
        // activity.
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


}
