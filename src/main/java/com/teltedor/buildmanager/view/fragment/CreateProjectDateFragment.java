/*
 * Date step of the create-project flow. It shows a start and an end date, defaulting to today and
 * ten days later, and lets the user change either one through a shared DateTimePickerDialog. The
 * dialog reports through callback, which rejects dates before today and requires the end to lie 10
 * to 300 days after the start, showing tvAlertContent otherwise. Save passes both dates upward
 * only while the alert is hidden, sending code 4 to the FragmentDataCallback and then to the
 * ShortUpdateListener; Previous sends 3. setDataCallback and setUIListener must be called before
 * the buttons are used.
 */
package com.teltedor.buildmanager.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.CalendarDate;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.util.DateUtils;

/**
 * 创建项目时间填写Fragment
 **/
public class CreateProjectDateFragment extends BaseFragment implements View.OnClickListener, ObjectCallback {

    /**
     * Ten days in milliseconds, 864,000,000. The trailing 1000L makes each product a long, which
     * matters for MAX_INTERVAL_TIME: 300 days is 25,920,000,000 ms, beyond the int range.
     */
    private final long MIN_INTERVAL_TIME = 10 * 24 * 60 * 60 * 1000L; //最小间隔时间
    private final long MAX_INTERVAL_TIME = 300 * 24 * 60 * 60 * 1000L; //最大间隔时间
    private final String DIVIDE = "-";
    private TextView tvRightTitle;
    private TextView tvLeftTitle;
    private ShortUpdateListener listener;

    private CreateProjectInfoFragment.FragmentDataCallback callback;
    private TextView tvStartDate; //开始时间
    private TextView tvEndDate;  //结束时间
    private TextView tvAlertContent; //提示文字
    /**
     * Id of the date row tapped last, so callback knows which date a dialog result replaces; it is
     * -1 before any tap.
     */
    private int currentLocation = -1; /*当前位置*/

    // 时间选择弹出框
    private DateTimePickerDialog dialog;
    private CalendarDate startDateTime; //开始日期数据
    private CalendarDate endDateTime;  //截止日期数据

    /**
     * 当天日期时间
     **/
    private long todayTimeStamp;

    @Override
    protected int getBody() {
        return R.layout.fm_add_project_date;
    }

    @Override
    public void onInit() {
        RelativeLayout gpTitle = (RelativeLayout) root.findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(getActivity(), gpTitle, R.string.add_project_title);
        //右边标题
        tvRightTitle = (TextView) TitleBarViews.addRightText(getActivity(), gpTitle, R.string.common_save);
        tvLeftTitle = (TextView) TitleBarViews.addLeftText(getActivity(), gpTitle, R.string.add_project_previous);

        tvRightTitle.setOnClickListener(this);
        tvLeftTitle.setOnClickListener(this);
        //点击事件
        root.findViewById(R.id.ll_start_date).setOnClickListener(this);
        root.findViewById(R.id.ll_end_date).setOnClickListener(this);


        tvStartDate = (TextView) root.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) root.findViewById(R.id.tv_end_date);
        tvAlertContent = (TextView) root.findViewById(R.id.tv_alert_content);

        // Both defaults are built from the start of today, so the initial pair sits exactly at the
        // minimum allowed gap.
        todayTimeStamp = DateUtils.getTodayStart();
        String startDate = DateUtils.formatDate(todayTimeStamp, "yyyy-MM-dd");
        String endDate = DateUtils.formatDate(todayTimeStamp + MIN_INTERVAL_TIME, "yyyy-MM-dd");
        startDateTime = getDateTime(startDate);
        endDateTime = getDateTime(endDate);

        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);
    }

    /**
     * 格式化日期
     *
     * @param date
     * @return 公历 年月日
     */
    private CalendarDate getDateTime(String date) {
        // Splits a yyyy-MM-dd string at its first two dashes; parseInt drops leading zeros, so a
        // month written "07" becomes 7.
        int firstIndex = date.indexOf(DIVIDE);
        int secondIndex = date.indexOf(DIVIDE, firstIndex + 1);
        int year = Integer.parseInt(date.substring(0, firstIndex));
        int month = Integer.parseInt(date.substring(firstIndex + 1, secondIndex));
        int day = Integer.parseInt(date.substring(secondIndex + 1, date.length()));
        return new CalendarDate(year, month, day);
    }

    /**
     * 点击事件处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_topr_txt://完成
                // A visible alert means the last checked selection was invalid, so Save does
                // nothing.
                int visibility = tvAlertContent.getVisibility();
                if (visibility == View.GONE) {
                    callback.callback((short) 4, new ProjectInfo(tvStartDate.getText().toString(), tvEndDate.getText().toString()));
                    listener.update((short) 4);
                }
                break;
            case R.id.btn_topl_txt://上一步
                listener.update((short) 3);
                break;
            case R.id.ll_start_date: {
                currentLocation = R.id.ll_start_date;
                // One dialog instance serves both rows; each tap replaces its arguments with the
                // date of the row tapped.
                if (null == dialog) {
                    dialog = new DateTimePickerDialog();
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("date_time", startDateTime);
                dialog.setArguments(bundle);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), null);
                break;
            }
            case R.id.ll_end_date: {
                currentLocation = R.id.ll_end_date;
                if (null == dialog) {
                    dialog = new DateTimePickerDialog();
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("date_time", endDateTime);
                dialog.setArguments(bundle);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), null);
                break;
            }
        }
    }

    /**
     * 校验所选日期及开始与结束之间的间隔
     *
     * @param object
     */
    @Override
    public void callback(Object object) {
        if (object instanceof CalendarDate) {
            //格式 yyyy-MM-dd
            CalendarDate date = (CalendarDate) object;
            // Compared as millis parsed from yyyy-MM-dd text, which carries no time of day, the
            // same form as todayTimeStamp.
            long selectedMillis = DateUtils.parseDate(date.getDateText(), "yyyy-MM-dd");
            if (selectedMillis >= todayTimeStamp) { //非当日前面的时间
                if (currentLocation == R.id.ll_start_date) {
                    startDateTime = date;
                    tvStartDate.setText(startDateTime.getDateText());
                } else {
                    endDateTime = date;
                    tvEndDate.setText(endDateTime.getDateText());
                }
                // Both dates are read again after the update, so changing either one rechecks the
                // pair. With the start at day 0, an end at day 5 is below the 10-day minimum and
                // an end at day 301 exceeds 300 days; ends from day 10 to day 300 inclusive hide
                // the alert.
                long endMillis = DateUtils.parseDate(endDateTime.getDateText(), "yyyy-MM-dd");
                long startMillis = DateUtils.parseDate(startDateTime.getDateText(), "yyyy-MM-dd");
                long maxMillis = startMillis + MAX_INTERVAL_TIME;

                if (endMillis < startMillis + MIN_INTERVAL_TIME) { //结束时间小于开始时间+10
                    tvAlertContent.setText(R.string.add_project_min_day);
                    tvAlertContent.setVisibility(View.VISIBLE);
                } else if (endMillis > maxMillis) {
                    tvAlertContent.setText(R.string.add_project_max_day);
                    tvAlertContent.setVisibility(View.VISIBLE);
                } else {
                    tvAlertContent.setVisibility(View.GONE);
                }
            } else {
                // A date before today is not stored: the shown dates stay as they were, and the
                // alert names the row that was tapped.
                if (currentLocation == R.id.ll_start_date) {
                    tvAlertContent.setText(R.string.add_project_alert_start);
                    tvAlertContent.setVisibility(View.VISIBLE);
                } else {
                    tvAlertContent.setText(R.string.add_project_alert_end);
                    tvAlertContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClose() {

    }

    public void setDataCallback(CreateProjectInfoFragment.FragmentDataCallback callback) {
        this.callback = callback;
    }
}
