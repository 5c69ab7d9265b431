/*
 * Lets the user re-plan four consecutive project stages on a horizontal timeline of five markers.
 * Marker 0 sits at the contract start, markers 1–3 at the first days of stages 1–3, and marker 4
 * at the contract end. The presenter delivers stages and contract dates to onSuccess, which keeps
 * a snapshot, selects the first unstarted stage and runs resetLinearTranslation, resetLayout and
 * drawLinearLine in that order. Dragging shifts an inner marker by whole days through mHandler,
 * and the keyboard result arrives in callback to change the idle gap before the selected marker.
 * The arrays dayInterval, restTime and translationX must stay in step with lists, which commit
 * uploads through the presenter.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.EditDateContract;
import com.teltedor.buildmanager.model.StageModel;
import com.teltedor.buildmanager.presenter.EditDatePresenter;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.fragment.KeyboardFragment;
import com.teltedor.buildmanager.view.widget.CheckBox;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.Logger;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EditDateActivity extends BaseActivity implements View.OnClickListener, EditDateContract.DateView, ObjectCallback {

    private static final String EXTRA_STAGE_ID = "stage_id";
    /**
     * 日子间隔
     */
    private int[] dayInterval;
    /**
     * 休息的日子(前空)
     */
    private int[] restTime;
    /**
     * 所有阶段的总天数
     */
    private int allDay = 1;
    /**
     * Pixel offset of each marker from the container's left edge; resetLinearTranslation always
     * sets index 0 to 0 and index 4 to totalWidth.
     */
    private int[] translationX;
    /**
     * Per-stage label blocks, centred between markers i and i+1 by drawLinearLine; tvWorkDays
     * holds the day count shown in each.
     */
    private View[] descView;
    private TextView[] tvWorkDays;
    private RelativeLayout container;
    /**
     * btnView[i] marks the first day of stage i for i below 4; btnView[4] marks the contract end.
     */
    private CheckBox[] btnView;
    private int projectId, stageId;
    /**
     * X of the ACTION_DOWN that began the current drag; reset to 0 on ACTION_UP.
     */
    private float downX;
    /**
     * Marker width (18dp in pixels); totalWidth is the track length left after subtracting it, so
     * marker 4 stays inside the container.
     */
    private int viewWidth;
    private int totalWidth;

    private TextView tvRestTime, tvRightDays, tvRightName, tvLeftDays, tvLeftName, tvHelpOpen;
    private TextView tvLeftDate, tvRightDate, tvResetDate;
    private LinearLayout llLeftDays, llRightDays;
    /**
     * 项目开始和结束时间
     */
    private long projectStartTime, projectEndTime;

    /**
     * Selected marker, 0–4, or -1 until onSuccess picks one; resetLayout and drawLinearLine index
     * arrays with it, so they must not run while it is -1.
     */
    private int currentClickedPosition = -1;
    /**
     * Whole-day drag offset already applied during the current gesture, so each move only sends
     * the difference.
     */
    private int day;
    /**
     * Pixels per day, from totalWidth / allDay with integer division.
     */
    private int offsetSpace;
    private View selectedView;
    private RelativeLayout gpHelpContainer;
    private String[] stageNames;
    /**
     * lists is edited in place; copyLists is a field-by-field snapshot taken in onSuccess, so
     * status checks keep reading the loaded values.
     */
    private List<StageModel> lists, copyLists;
    private EditDateContract.Presenter mPresenter;
    /**
     * Applies one drag step: msg.arg1 is a signed day delta that moves the end of the stage before
     * the selected marker and the start of the stage after it together.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The marker's pixel position was already clamped by the touch listener; here it is
            // only applied to the view.
            btnView[currentClickedPosition].setTranslationX(translationX[currentClickedPosition]);

            // Markers 0 and 4 have only one neighbouring stage, so there is no pair of dates to
            // shift.
            if (currentClickedPosition == 0 || currentClickedPosition == 4) {
                return;
            }
            StageModel pre = lists.get(currentClickedPosition - 1);
            StageModel next = lists.get(currentClickedPosition);

            // Example: arg1 = 2 moves the previous stage's end and the next stage's start two days
            // (2 × 86400000 ms) later.
            long preEnd = pre.getPlanEnd() + msg.arg1 * 86400000L; // 更改前一阶段
            long nextStart = next.getPlanStart() + msg.arg1 * 86400000L; // 更改后一阶段

            // If the previous stage would end before it starts, it is pinned to one day and the
            // next stage starts after the stored gap plus that day; the else branch does the
            // mirror clamp when the next stage would start after its end.
            if (pre.getPlanStart() > preEnd) {
                preEnd = pre.getPlanStart();
                nextStart = pre.getPlanStart() + (restTime[currentClickedPosition] + 1) * 86400000L;
            } else if (next.getPlanEnd() < nextStart) {
                nextStart = next.getPlanEnd();
                preEnd = next.getPlanEnd() - (restTime[currentClickedPosition] + 1) * 86400000L;
            }

            next.setPlanStart(nextStart);
            pre.setPlanEnd(preEnd);

            lists.set(currentClickedPosition - 1, pre);
            lists.set(currentClickedPosition, next);

            // Recomputes inclusive day counts for all four stages, because a clamp can change
            // either neighbour.
            for (int i = 0; i < 4; i++) {
                StageModel stage = lists.get(i);
                dayInterval[i] = (int) ((stage.getPlanEnd() - stage.getPlanStart()) / 86400000L) + 1;
            }

            resetLayout();
            drawLinearLine();
        }
    };

    /**
     * Opens the editor; the project id is read back in onCreate under the literal key
     * "project_id".
     */
    public static void startMe(Context context, int projectId, int stageId) {
        Intent intent = new Intent(context, EditDateActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra(EXTRA_STAGE_ID, stageId);
        context.startActivity(intent);
    }

    /**
     * Receives the new gap length in days (cast to Integer) from the keyboard fragment opened by
     * tv_rest_time.
     */
    @Override
    public void callback(Object obj) {
        tvRestTime.setText(String.valueOf(obj) + SystemUtils.getString(this, R.string.circle_text_day));
        int restDays = (Integer) obj;
        // For marker 0 the gap lies between contract start and stage 0, so stage 0's start moves;
        // otherwise the previous stage's end moves and the selected stage's start stays fixed.
        if (currentClickedPosition == 0) {
            StageModel stage = lists.get(currentClickedPosition);
            stage.setPlanStart(stage.getPlanStart() + (restDays - restTime[currentClickedPosition]) * 86400000L);
            lists.set(currentClickedPosition, stage);
        } else {
            StageModel stage = lists.get(currentClickedPosition - 1);
            stage.setPlanEnd(stage.getPlanEnd() + (restTime[currentClickedPosition] - restDays) * 86400000L);
            lists.set(currentClickedPosition - 1, stage);
        }
        if (currentClickedPosition == 0) {
            // The gap and the adjacent stage share a fixed span. Example: gap 2, stage 10 days,
            // new gap 5 gives a 7-day stage and an end three days earlier.
            dayInterval[currentClickedPosition] = (restTime[currentClickedPosition] + dayInterval[currentClickedPosition]) - restDays;
            restTime[currentClickedPosition] = restDays;// 重设空窗期
        } else {
            dayInterval[currentClickedPosition - 1] = (restTime[currentClickedPosition] + dayInterval[currentClickedPosition - 1]) - restDays;
            restTime[currentClickedPosition] = restDays;// 重设空窗期
        }
        // resetLinearTranslation re-derives dayInterval and restTime from the edited dates before
        // the layout is redrawn.
        resetLinearTranslation();
        resetLayout();
        drawLinearLine();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Marker taps select a marker only when it is in STATUS_DEFAULT, so disabled or already
     * selected markers ignore taps; resetLayout then clears the other selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_btn1:
                if (((CheckBox) v).getCurrentStatus() == CheckBox.STATUS_DEFAULT) {
                    ((CheckBox) v).setStatus(CheckBox.STATUS_SELECTED);
                    currentClickedPosition = 0;
                    resetLayout();
                    drawLinearLine();
                }
                break;
            case R.id.img_btn2:
                if (((CheckBox) v).getCurrentStatus() == CheckBox.STATUS_DEFAULT) {
                    ((CheckBox) v).setStatus(CheckBox.STATUS_SELECTED);
                    currentClickedPosition = 1;
                    resetLayout();
                    drawLinearLine();
                }
                break;
            case R.id.img_btn3:
                if (((CheckBox) v).getCurrentStatus() == CheckBox.STATUS_DEFAULT) {
                    ((CheckBox) v).setStatus(CheckBox.STATUS_SELECTED);
                    currentClickedPosition = 2;
                    resetLayout();
                    drawLinearLine();
                }
                break;
            case R.id.img_btn4:
                if (((CheckBox) v).getCurrentStatus() == CheckBox.STATUS_DEFAULT) {
                    ((CheckBox) v).setStatus(CheckBox.STATUS_SELECTED);
                    currentClickedPosition = 3;
                    resetLayout();
                    drawLinearLine();
                }
                break;
            case R.id.img_btn5:
                if (((CheckBox) v).getCurrentStatus() == CheckBox.STATUS_DEFAULT) {
                    ((CheckBox) v).setStatus(CheckBox.STATUS_SELECTED);
                    currentClickedPosition = 4;
                    resetLayout();
                    drawLinearLine();
                }
                break;
            case R.id.tv_rest_time:
                if (currentClickedPosition < 0) {
                    return;
                }
                // A previous stage whose snapshot status is 2 locks the gap before this marker;
                // the touch listener applies the same rule to dragging.
                if (currentClickedPosition > 0 && copyLists.get(currentClickedPosition - 1).getStatus() == 2) {
                    SafeToast.makeText(this, "该阶段无法设置空窗期", Toast.LENGTH_SHORT).show();
                    return;
                }
                int currentDay;

                // Upper bound for the gap is the gap plus the adjacent stage's days minus one,
                // leaving that stage at least one day. Example: gap 2, stage 5 days gives 6; 0
                // means there is no room at all.
                if (currentClickedPosition == 0) {
                    currentDay = restTime[currentClickedPosition] + dayInterval[currentClickedPosition] - 1;// 减1是为了调整范围
                } else {
                    currentDay = restTime[currentClickedPosition] + dayInterval[currentClickedPosition - 1] - 1;// 减1是为了调整范围
                }
                if (currentDay == 0) {
                    SafeToast.makeText(this, "该阶段无法设置空窗期", Toast.LENGTH_SHORT).show();
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Shows the input fragment with the current gap and that bound; its result comes
                // back through callback.
                transaction.replace(R.id.fm_body, KeyboardFragment.newInstance(restTime[currentClickedPosition], currentDay));
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_reset:
                mPresenter.resetDates(projectId);
                break;
            case R.id.tv_commit:
                mPresenter.uploadDates(projectId, lists);
                break;
            case R.id.tv_help_open:
                gpHelpContainer.setVisibility(View.VISIBLE);
                // Giving the overlay a click listener makes it clickable, so taps on it are
                // consumed instead of reaching the timeline underneath.
                gpHelpContainer.setOnClickListener(this);
                tvHelpOpen.setVisibility(View.GONE);
                addHelpView();
                break;
            case R.id.tv_help_close:
                gpHelpContainer.setVisibility(View.GONE);
                tvHelpOpen.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 绘制时间轴
     */
    private void drawLinearLine() {

        // Sizes the highlight bar under the selected stage and re-centres the four stage labels.
        RelativeLayout.LayoutParams params;
        ViewGroup.LayoutParams layoutParams = selectedView.getLayoutParams();
        if (layoutParams == null) {
            // With no existing params the bar is one density unit high, rounded to whole pixels.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, new BigDecimal(ScreenUtil.getDensity()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } else {
            params = (RelativeLayout.LayoutParams) layoutParams;
        }

        // The bar spans from the previous marker to the selected one; marker 0 has no previous
        // marker, so it spans marker 0 to marker 1.
        if (currentClickedPosition == 0) {
            params.leftMargin = translationX[0];
            params.width = translationX[1] - translationX[0];
        } else {
            params.leftMargin = translationX[currentClickedPosition - 1];
            params.width = translationX[currentClickedPosition] - translationX[currentClickedPosition - 1];
        }

        selectedView.setLayoutParams(params);

        for (int i = 0; i < 4; i++) {
            // Centres label i in its segment, offset by half the marker height and clamped at 0.
            // Example: markers at 0 and 300, label 100 wide, marker 40 high gives 120.
            float deltaX = translationX[i] + (translationX[i + 1] - translationX[i] - descView[i].getMeasuredWidth() + btnView[i].getMeasuredHeight()) / 2;
            descView[i].setTranslationX(deltaX > 0 ? deltaX : 0);
            tvWorkDays[i].setText(dayInterval[i] + SystemUtils.getString(this, R.string.circle_text_day));
        }
    }

    /**
     * Refreshes the side panels for the selected marker: left shows the stage ending before it,
     * right the stage starting at it, with stageNames indexed one ahead of the stage index.
     */
    private void resetLayout() {
        for (int i = 0; i < 5; i++) {
            // Leaves the selected marker as is and returns any other selected marker to default.
            if (currentClickedPosition == i) continue;
            if (btnView[i].getCurrentStatus() == CheckBox.STATUS_SELECTED) {
                btnView[i].setStatus(CheckBox.STATUS_DEFAULT);
            }
        }

        tvRestTime.setText(restTime[currentClickedPosition] + "天");

        if (currentClickedPosition == 4) {
            tvRightName.setText("合同结束");
        } else {
            tvRightDays.setText(dayInterval[currentClickedPosition] + "");
            tvRightName.setText(stageNames[currentClickedPosition + 1]);
        }

        if (currentClickedPosition == 0) {
            tvLeftName.setText("合同开始");
        } else {
            tvLeftDays.setText(dayInterval[currentClickedPosition - 1] + "");
            tvLeftName.setText(stageNames[currentClickedPosition]);
        }

        llLeftDays.setVisibility(currentClickedPosition == 0 ? View.GONE : View.VISIBLE);
        llRightDays.setVisibility(currentClickedPosition == 4 ? View.GONE : View.VISIBLE);

        // The two dates bracket the gap: end of the previous stage (or contract start) and start
        // of the next stage (or contract end).
        long startTime = currentClickedPosition == 0 ? projectStartTime : lists.get(currentClickedPosition - 1).getPlanEnd();
        long endTime = currentClickedPosition == 4 ? projectEndTime : lists.get(currentClickedPosition).getPlanStart();

        tvLeftDate.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd"));
        tvRightDate.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd"));
    }

    /**
     * 重设
     */
    private void resetLinearTranslation() {
        // Rebuilds day counts, gaps and marker pixel positions from lists; it needs the container
        // already measured, since an unmeasured view reports width 0.
        allDay = 0;
        for (int i = 0; i < 4; i++) {
            StageModel stage = lists.get(i);
            // Inclusive count: a stage starting and ending on the same day is 1 day.
            dayInterval[i] = (int) ((stage.getPlanEnd() - stage.getPlanStart()) / 86400000L) + 1;
            allDay += dayInterval[i];
            long previousEnd = i == 0 ? projectStartTime : lists.get(i - 1).getPlanEnd();
            // For stages after the first, the previous end day itself is excluded. Example:
            // previous end on day 10, start on day 12 gives 2, then 1 (day 11 only).
            restTime[i] = (int) ((stage.getPlanStart() - previousEnd) / 86400000L);
            if (i != 0 && restTime[i] > 0) {
                restTime[i] -= 1;// 排除上一阶段最后一天
            }
        }
        // Gap between the last stage's end and the contract end.
        restTime[4] = (int) ((projectEndTime - lists.get(3).getPlanEnd()) / 86400000L);
        viewWidth = ScreenUtil.dp2px(18.0F);
        int parentWidth = container.getMeasuredWidth();
        totalWidth = parentWidth - viewWidth;
        // Only stage days count toward allDay, so gaps take no width on the track.
        offsetSpace = totalWidth / allDay;

        translationX[0] = 0;

        // Example: totalWidth 980, allDay 100 gives 9 px per day; stages of 30, 20, 25 and 25 days
        // put markers at 0, 270, 450, 675 and 980.
        translationX[1] = translationX[0] + offsetSpace * dayInterval[0];
        translationX[2] = translationX[1] + offsetSpace * dayInterval[1];
        translationX[3] = translationX[2] + offsetSpace * dayInterval[2];

        // The last marker is pinned to the track end, so pixels lost to integer division all fall
        // in the last segment.
        translationX[4] = totalWidth;

        btnView[0].setTranslationX(translationX[0]);
        btnView[1].setTranslationX(translationX[1]);
        btnView[2].setTranslationX(translationX[2]);
        btnView[3].setTranslationX(translationX[3]);
        btnView[4].setTranslationX(translationX[4]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_date);

        selectedView = findViewById(R.id.view_selected);
        gpHelpContainer = (RelativeLayout) findViewById(R.id.gp_help_body);

        // Five markers and gaps (including the contract-end gap), but only four stages.
        btnView = new CheckBox[5];
        translationX = new int[5];
        restTime = new int[5];
        dayInterval = new int[4];

        descView = new View[4];
        tvWorkDays = new TextView[4];
        stageNames = getResources().getStringArray(R.array.array_menu_list_stage);

        btnView[0] = (CheckBox) findViewById(R.id.img_btn1);
        btnView[1] = (CheckBox) findViewById(R.id.img_btn2);
        btnView[2] = (CheckBox) findViewById(R.id.img_btn3);
        btnView[3] = (CheckBox) findViewById(R.id.img_btn4);
        btnView[4] = (CheckBox) findViewById(R.id.img_btn5);

        descView[0] = findViewById(R.id.ll_stage_one);
        descView[1] = findViewById(R.id.ll_stage_two);
        descView[2] = findViewById(R.id.ll_stage_three);
        descView[3] = findViewById(R.id.ll_stage_four);

        tvWorkDays[0] = (TextView) findViewById(R.id.tv_work_days_one);
        tvWorkDays[1] = (TextView) findViewById(R.id.tv_work_days_two);
        tvWorkDays[2] = (TextView) findViewById(R.id.tv_work_days_three);
        tvWorkDays[3] = (TextView) findViewById(R.id.tv_work_days_four);

        tvRestTime = (TextView) findViewById(R.id.tv_rest_time);
        tvRightDays = (TextView) findViewById(R.id.tv_right_days);
        tvRightName = (TextView) findViewById(R.id.tv_right_name);
        tvLeftDays = (TextView) findViewById(R.id.tv_left_days);
        tvLeftName = (TextView) findViewById(R.id.tv_left_name);

        llLeftDays = (LinearLayout) findViewById(R.id.ll_left_days);
        llRightDays = (LinearLayout) findViewById(R.id.ll_right_days);

        tvLeftDate = (TextView) findViewById(R.id.tv_left_date);
        tvRightDate = (TextView) findViewById(R.id.tv_right_date);

        findViewById(R.id.img_back).setOnClickListener(this);
        tvResetDate = (TextView) findViewById(R.id.tv_reset);
        tvResetDate.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        tvHelpOpen = (TextView) findViewById(R.id.tv_help_open);
        tvHelpOpen.setOnClickListener(this);
        findViewById(R.id.tv_help_close).setOnClickListener(this);
        tvRestTime.setOnClickListener(this);

        container = (RelativeLayout) findViewById(R.id.ll_container);

        for (CheckBox aBtnView : btnView) {
            aBtnView.setOnClickListener(this);
        }

        // Whole-content touch handler that turns horizontal drags into whole-day moves of the
        // selected inner marker.
        findViewById(R.id.ll_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Editing is locked while the stage before the selected marker has snapshot status
                // 2.
                if (currentClickedPosition > 0 && copyLists.get(currentClickedPosition - 1).getStatus() == 2) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Signed number of whole day-widths between the down point and the current
                    // point; truncation means small moves produce 0 and are ignored.
                    int deltaSpace = (int) ((downX - event.getX()) / offsetSpace);
                    if (deltaSpace != 0 && day != deltaSpace) {
                        // Only markers 1–3 sit between two stages and can be dragged.
                        if (currentClickedPosition <= 0) {
                            return true;
                        }
                        if (currentClickedPosition >= 4) {
                            return true;
                        }
                        // Moves by the not-yet-applied difference, then keeps at least a marker
                        // width plus one day from each neighbouring marker.
                        translationX[currentClickedPosition] += (deltaSpace - day) * offsetSpace;
                        if (translationX[currentClickedPosition] <= translationX[currentClickedPosition - 1] + viewWidth + offsetSpace) { // 越界处理->小的一边
                            translationX[currentClickedPosition] = translationX[currentClickedPosition - 1] + viewWidth + offsetSpace;
                        } else if (translationX[currentClickedPosition] >= translationX[currentClickedPosition + 1] - viewWidth - offsetSpace) { // 越界处理->大的一边
                            translationX[currentClickedPosition] = translationX[currentClickedPosition + 1] - viewWidth - offsetSpace;
                        }
                        // The date change is posted to mHandler, which also applies the clamped
                        // pixel position.
                        Message message = new Message();
                        message.arg1 = deltaSpace - day;
                        mHandler.sendMessage(message);
                        day = deltaSpace;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Ends the gesture so the next drag starts counting from zero.
                    downX = 0;
                    day = 0;
                }
                return true;
            }
        });

        projectId = getIntent().getIntExtra("project_id", 0);
        stageId = getIntent().getIntExtra(EXTRA_STAGE_ID, 0);

        mPresenter = new EditDatePresenter(this, this);
        mPresenter.loadDates(projectId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }

    /**
     * A load or upload failure shows the message and closes the screen.
     */
    @Override
    public void onFailed(String message) {
        SafeToast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finishActivity();
    }

    /**
     * Called with the loaded stages and contract bounds; sets up the whole screen.
     */
    @Override
    public void onSuccess(List<StageModel> lists, long startTime, long endTime) {
        this.lists = lists;
        copyLists = new ArrayList<>();
        for (StageModel stage : lists) {
            StageModel tempStage = new StageModel();
            tempStage.setStageId(stage.getStageId());
            tempStage.setName(stage.getName());
            tempStage.setStatus(stage.getStatus());
            tempStage.setPlanStart(stage.getPlanStart());
            tempStage.setPlanEnd(stage.getPlanEnd());

            copyLists.add(tempStage);
        }
        projectStartTime = startTime;
        projectEndTime = endTime;

        // Markers of stages with any non-zero status are disabled; only status 0 stages stay
        // selectable.
        for (int i = 0; i < 4; i++) {
            StageModel stage = lists.get(i);
            if (i == 0 && stage.getStatus() == 2) {// 第一个为当前状态
                btnView[0].setStatus(CheckBox.STATUS_NOT_ENABLE);
            } else {
                if (stage.getStatus() != 0) {// 已完成
                    btnView[i].setStatus(CheckBox.STATUS_NOT_ENABLE);
                } else {// 未完成
                    btnView[i].setStatus(CheckBox.STATUS_DEFAULT);
                }
            }
        }

        int copySize = copyLists.size();
        // Selects the first stage with status 0 by default.
        for (int i = 0; i < copySize; i++) {
            if (lists.get(i).getStatus() == 0) {// 默认点中的是未完成第一个
                currentClickedPosition = i;
                btnView[i].setStatus(2);
                break;
            }
        }
        // When no stage has status 0, the contract-end marker is selected instead.
        if (currentClickedPosition < 0) {// 各阶段都已开始时点中合同结束
            currentClickedPosition = 4;
            btnView[4].setStatus(2);
        }

        // Order matters: positions and day counts must exist before the panels and bar are drawn.
        resetLinearTranslation();
        resetLayout();
        drawLinearLine();

        AlterProjectInfoActivity.isRefresh = true;
    }

    /**
     * Builds the help tips once and repositions the marker tip on later opens.
     */
    private void addHelpView() {
        int childCount = gpHelpContainer.getChildCount();
        // One child means no tips have been added yet. Tip 0 goes under the reset button, tip 1
        // over the selected marker, the rest over the right-hand name.
        if (childCount == 1) {
            String[] tips = getResources().getStringArray(R.array.array_help);
            for (int i = 0; i < tips.length; i++) {
                TextView textView = new TextView(this);
                textView.setBackgroundResource(R.drawable.help_popup_bg);
                textView.setText(tips[i]);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setMaxEms(4);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                // Measuring with unspecified specs gives the text's natural width before layout,
                // so the tip can be centred on its anchor.
                textView.measure(0, 0);
                int measureWidth = textView.getMeasuredWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int[] position = new int[2];
                if (i == 0) {
                    tvResetDate.getLocationOnScreen(position);
                    params.leftMargin = position[0] + tvResetDate.getMeasuredWidth() / 2 - measureWidth / 2;
                    params.topMargin = position[1] + tvResetDate.getMeasuredHeight() / 2;
                } else if (i == 1) {
                    btnView[currentClickedPosition].getLocationOnScreen(position);
                    params.leftMargin = position[0] + btnView[currentClickedPosition].getMeasuredWidth() / 2 - measureWidth / 2;
                    if (params.leftMargin < 0) params.leftMargin = 0;
                    params.topMargin = position[1];
                } else {
                    tvRightName.getLocationOnScreen(position);
                    params.leftMargin = position[0] + tvRightName.getMeasuredWidth() / 2 - measureWidth / 2;
                    params.topMargin = position[1];
                }
                Logger.logMessage(position[0] + " ###  " + position[1]);
                gpHelpContainer.addView(textView, params);
            }
        } else if (childCount >= 3) {
            TextView textView = (TextView) gpHelpContainer.getChildAt(2);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            int[] position = new int[2];
            btnView[currentClickedPosition].getLocationOnScreen(position);
            params.leftMargin = position[0] + btnView[currentClickedPosition].getMeasuredWidth() / 2 - textView.getMeasuredWidth() / 2;
            if (params.leftMargin < 0) params.leftMargin = 0;
            params.topMargin = position[1];
            textView.setLayoutParams(params);
            Logger.logMessage(position[0] + " ###  " + position[1]);
        }

    }

    /**
     * After a successful upload, sets the refresh flag and leaves the screen.
     */
    @Override
    public void onSuccessUploadDate() {
        TimestampGate.getInstance().setTimestamp(1, false);
        TimestampGate.getInstance().setTimestamp(0, false);
        AlterProjectInfoActivity.isRefresh = true;
        onBackPressed();
    }

    private LoadingDialog loadingDialog;

    @Override
    public void showLoadingDialog() {
        // Dismisses any existing dialog first so only one is shown; backing out of it closes the
        // screen.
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

}
