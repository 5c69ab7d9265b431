/*
 * Collects the basic details of a new project (owner name, phone, address detail, site name, floor
 * area, layout name, city, and start and end dates) and hands them on as a ProjectInfo. Six
 * TextWatchers copy the text fields into a shared array. Each edit re-checks whether all six are
 * filled, which greys or enables the save text in the title bar. Date rows open a shared
 * DateTimePickerDialog, whose picked date returns through callback() and is checked against today
 * and against the 10 to 300 day span. Save goes through only when the fields are filled, the phone
 * is valid and no date alert is showing.
 */
package com.teltedor.buildmanager.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.teltedor.buildmanager.model.CalendarDate;
import com.teltedor.buildmanager.view.SelectCityActivity;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.TitleFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.PhoneUtils;
import com.brasavik.common.util.SystemUtils;

/**
 * Description 项目新建基本信息
 */
public class CreateProjectInfoFragment extends TitleFragment implements View.OnClickListener, ObjectCallback {
    /**
     * Ten days in milliseconds, 864,000,000, which still fits in int arithmetic.
     */
    private final long MIN_INTERVAL_TIME = 10 * 24 * 60 * 60 * 1000;//最短间隔时间
    /**
     * The L suffix keeps the product in long arithmetic, because 300 days is 25,920,000,000 ms,
     * well beyond the int range.
     */
    private final long MAX_INTERVAL_TIME = 300L * 24 * 60 * 60 * 1000;//最长间隔时间
    /**
     * Separator that getDateTime searches for when splitting a yyyy-MM-dd string.
     */
    private final String DIVIDE = "-";
    private ShortUpdateListener listener;
    private TextView tvRightTitle;
    private EditText editUserName;
    private EditText editPhone;
    private EditText editDetailInfo;
    private TextView tvCityName;
    private String cityName;//城市名
    private String cityId;//城市编码
    private EditText editSiteName, editSquareMeter, editApartmentName;//小区名、面积、户型
    /**
     * Index order matches the ProjectTextWatcher positions set in onInit: 0 name, 1 phone, 2
     * detail info, 3 site name, 4 square meters, 5 apartment name. Entries stay null until their
     * field is first edited.
     */
    private CharSequence[] charSequenceArray = new CharSequence[6];//6个有顺序的CharSequence集合
    private boolean isNextClickable;//下一步是否可点击
    /**
     * Created on the first date click and reused for both dates. Only its arguments change between
     * openings.
     */
    private DateTimePickerDialog dialog;//日期选择Dialog
    private TextView tvStartDate, tvEndDate;//开工时间，完工时间
    private CalendarDate startDateTime, endDateTime;//开工日期数据对象，完工日期数据对象
    private FragmentDataCallback callback;
    /**
     * Start of today from DateUtils.getTodayStart, the lower bound that callback() applies to
     * every picked date.
     */
    private long todayTimeStamp;//今日的时间戳
    private TextView tvAlertContent;//时间报错无内容提醒
    /**
     * Tells callback() which date the open picker belongs to. Any value other than the start row's
     * id is treated as the end date.
     */
    private int currentLocation = -1;//区分：开工日期为R.id.ll_start_date,完工日期为R.id.ll_end_date

    @Override
    protected int getBody() {
        return R.layout.fm_add_project_info;
    }


    @Override
    public void onClose() {
    }


    @Override
    public void onInit() {
        TitleBarViews.setTitleText(getActivity(), gpTitle, R.string.add_project_title);
        tvRightTitle = (TextView) TitleBarViews.addRightText(getActivity(), gpTitle, R.string.common_save);
        TitleBarViews.addLeftImage(getActivity(), gpTitle, R.mipmap.icon_back_white, this);
        tvRightTitle.setOnClickListener(this);
        tvRightTitle.setTextColor(SystemUtils.getColor(getContext(), R.color.gen_color_text_hint));
        // Save starts disabled and in the hint colour until textViewChange finds all six fields
        // filled.
        isNextClickable = false;

        root.findViewById(R.id.ll_city).setOnClickListener(this);
        tvCityName = (TextView) root.findViewById(R.id.tv_city_name);
        editUserName = (EditText) root.findViewById(R.id.edit_user_name);
        editPhone = (EditText) root.findViewById(R.id.edit_phone);
        editDetailInfo = (EditText) root.findViewById(R.id.edit_detail_info);
        editSiteName = (EditText) root.findViewById(R.id.edit_site_name);
        editSquareMeter = (EditText) root.findViewById(R.id.edit_square_meter);
        editApartmentName = (EditText) root.findViewById(R.id.edit_apartment_name);
        // Each watcher's position selects its slot in charSequenceArray, and onClick reads the
        // fields back by these same indexes.
        editUserName.addTextChangedListener(new ProjectTextWatcher(0));
        editPhone.addTextChangedListener(new ProjectTextWatcher(1));
        editDetailInfo.addTextChangedListener(new ProjectTextWatcher(2));
        editSiteName.addTextChangedListener(new ProjectTextWatcher(3));
        editSquareMeter.addTextChangedListener(new ProjectTextWatcher(4));
        editApartmentName.addTextChangedListener(new ProjectTextWatcher(5));

        root.findViewById(R.id.ll_start_date).setOnClickListener(this);
        root.findViewById(R.id.ll_end_date).setOnClickListener(this);
        tvStartDate = (TextView) root.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) root.findViewById(R.id.tv_end_date);
        tvAlertContent = (TextView) root.findViewById(R.id.tv_alert_content);

        // The default end date is today plus MIN_INTERVAL_TIME, so the initial pair sits exactly
        // on the 10-day minimum and passes the check in callback().
        todayTimeStamp = DateUtils.getTodayStart();//获取今日的时间戳
        String startDateStr=DateUtils.formatDate(todayTimeStamp,"yyyy-MM-dd");
        String endDateStr=DateUtils.formatDate(todayTimeStamp+MIN_INTERVAL_TIME,"yyyy-MM-dd");
        startDateTime = getDateTime(startDateStr);
        endDateTime = getDateTime(endDateStr);
        tvStartDate.setText(startDateStr);
        tvEndDate.setText(endDateStr);

        // Default city name and id are used until SelectCityActivity returns a choice.
        cityName = SystemUtils.getString(getActivity(), R.string.select_city_default);
        cityId = "3511";
    }


    /**
     * @param date yyyy-MM-dd格式的日期
     * @return CalendarDate实体类
     */
    private CalendarDate getDateTime(String date) {
        // For a "YYYY-MM-DD" string, firstDivide is 4 and secondDivide is 7, so the year, month
        // and day come from the substrings between them. The month stays 1-based as written.
        int firstDivide = date.indexOf(DIVIDE);
        int secondDivide = date.indexOf(DIVIDE, firstDivide + 1);
        int year = Integer.parseInt(date.substring(0, firstDivide));
        int month = Integer.parseInt(date.substring(firstDivide + 1, secondDivide));
        int day = Integer.parseInt(date.substring(secondDivide + 1, date.length()));
        return new CalendarDate(year, month, day);
    }


    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null) {
            // The city changes only when both the request code and the result code match. Any
            // other result keeps the previous city.
            if (requestCode == SelectCityActivity.REQUEST_CODE_SELECT_CITY && resultCode == SelectCityActivity.RESULT_CODE_SELECT_CITY) {
                cityName = data.getStringExtra("city_name");//城市名
                cityId = data.getStringExtra("city_id");//城市编码
                tvCityName.setText(cityName);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_city:
                //选择城市
                SelectCityActivity.startMe(getActivity());
                break;
            case R.id.btn_topl_img:
                // The back arrow only reports code 1 to the host listener. The fragment does no
                // navigation itself.
                listener.update((short) 1);
                break;
            case R.id.btn_topr_txt:
                // A disabled save shows a toast instead of acting, which keeps the toString()
                // calls below away from null or empty slots.
                if (!isNextClickable) {
                    SafeToast.makeText(getContext(), SystemUtils.getString(getContext(), R.string.add_project_next_alert), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneUtils.isValidPhone(charSequenceArray[1].toString())) {
                    SafeToast.makeText(getActivity(), SystemUtils.getString(getActivity(), R.string.add_project_phone_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A visible date alert makes save do nothing, without a toast, because the alert
                // text is already on screen.
                if (tvAlertContent.getVisibility() == View.GONE) {
                    // ProjectInfo takes the array out of index order: apartment name (5) comes
                    // before the parsed area (4), and the city id and name sit between phone and
                    // detail info.
                    callback.callback((short) 2, new ProjectInfo(charSequenceArray[0].toString(), charSequenceArray[1].toString(), cityId, cityName, charSequenceArray[2].toString(), charSequenceArray[3].toString(), charSequenceArray[5].toString(), Integer.parseInt(charSequenceArray[4].toString()), tvStartDate.getText().toString(), tvEndDate.getText().toString()));
                    // Code 4 goes to the host after the data has been delivered through
                    // FragmentDataCallback with code 2.
                    listener.update((short) 4);
                }
                break;
            case R.id.ll_start_date:
                currentLocation = R.id.ll_start_date;
                if (dialog == null) {
                    dialog = new DateTimePickerDialog();
                }
                // A new Bundle each time seeds the picker with that row's current date, and the
                // listener is set again before show.
                Bundle bundleStart = new Bundle();
                bundleStart.putParcelable(DateTimePickerDialog.KEY_DATE_TIME, startDateTime);
                dialog.setArguments(bundleStart);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.ll_end_date:
                currentLocation = R.id.ll_end_date;
                if (dialog == null) {
                    dialog = new DateTimePickerDialog();
                }
                Bundle bundleEnd = new Bundle();
                bundleEnd.putParcelable(DateTimePickerDialog.KEY_DATE_TIME, endDateTime);
                dialog.setArguments(bundleEnd);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }


    /**
     * 根据输入是否填写完整，更新保存按钮的状态
     */
    private void textViewChange() {
        // Runs on every keystroke in any of the six fields. One empty or null slot is enough to
        // disable save.
        int length = charSequenceArray.length;
        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(charSequenceArray[i])) {
                tvRightTitle.setTextColor(SystemUtils.getColor(getContext(), R.color.gen_color_text_hint));
                isNextClickable = false;
                return;
            }
        }
        tvRightTitle.setTextColor(SystemUtils.getColor(getContext(), R.color.txt_in_title));
        isNextClickable = true;
    }

    public void setDataCallback(FragmentDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(Object obj) {
        if (obj instanceof CalendarDate) {
            CalendarDate calendarDate = (CalendarDate) obj;
            // Converts the picked date back to a timestamp so it can be compared with
            // todayTimeStamp and the other date.
            long selectTime = DateUtils.parseDate(calendarDate.getDateString(), "yyyy-MM-dd");//拿到选择的日期的时间戳
            // Dates before today are rejected. The else branch leaves the stored date and its
            // TextView unchanged and only shows an alert.
            if (selectTime >= todayTimeStamp) {
                if (currentLocation == R.id.ll_start_date) {
                    startDateTime = (CalendarDate) obj;
                    tvStartDate.setText(startDateTime.getDateString());
                } else {
                    endDateTime = (CalendarDate) obj;
                    tvEndDate.setText(endDateTime.getDateString());
                }
                //切换目标日期后做时间校验
                long endTimeStamp = DateUtils.parseDate(endDateTime.getDateString(), "yyyy-MM-dd");
                // Both dates are re-read after the update, so changing either one re-validates the
                // pair.
                long startTimeStamp = DateUtils.parseDate(startDateTime.getDateString(), "yyyy-MM-dd");
                // Example: with the start at day 0 and the end at day 5, 5 < 0 + 10 shows the
                // minimum-span alert. An end at day 301 shows the maximum alert. Day 10 through
                // day 300 hides the alert.
                if (endTimeStamp < startTimeStamp + MIN_INTERVAL_TIME) {
                    tvAlertContent.setText(R.string.add_project_min_day);
                    tvAlertContent.setVisibility(View.VISIBLE);
                } else if (endTimeStamp > startTimeStamp + MAX_INTERVAL_TIME) {
                    tvAlertContent.setText(R.string.add_project_max_day);
                    tvAlertContent.setVisibility(View.VISIBLE);
                } else {
                    tvAlertContent.setVisibility(View.GONE);
                }
            } else {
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

    /**
     * Forwards each edit of one EditText into its fixed slot in charSequenceArray.
     */
    private class ProjectTextWatcher implements TextWatcher {
        private int position;

        public ProjectTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Stores the CharSequence that the EditText passes in, then re-evaluates the save
            // state.
            charSequenceArray[position] = charSequence;
            textViewChange();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Host hook that receives the finished ProjectInfo together with a short code.
     */
    public interface FragmentDataCallback {
        void callback(short code, ProjectInfo projectInfo);
    }
}
