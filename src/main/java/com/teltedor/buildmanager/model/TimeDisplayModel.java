/*
 * Keeps a title, note, detail, item id and a raw date-time string; formatTime turns that string
 * into a short label relative to the current day.
 */
package com.teltedor.buildmanager.model;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.buildmanager.R;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.SystemUtils;

/**
 * 描述 描述一个带有时间显示的条目
 */
public class TimeDisplayModel {
    private String title, note, detail, dateTime;
    private int itemId;

    public int getItemId() {
        return itemId;
    }

    /**
     * An empty or null dateTime gives "--:--". Otherwise the string is parsed with the pattern
     * yyyy-MM-dd HH:mm:ss and compared first with the start of today, then with the start of
     * yesterday. That order matters because any time today is also after yesterday's start. A time
     * today or later shows as hours and minutes, such as "08:30"; a time from yesterday shows the
     * localized yesterday string; anything earlier shows month and day.
     */
    public String formatTime(Context context) {
        String time;
        if (TextUtils.isEmpty(dateTime)) {
            time = "--:--";
        } else {
            final long targetTime = DateUtils.parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
            final long todayTime = DateUtils.getTodayStart();
            final long yesterdayTime = DateUtils.getYesterdayStart();
            if (targetTime >= todayTime) {
                time = DateUtils.formatDate(targetTime, "HH:mm");
            } else {
                if (targetTime >= yesterdayTime) {
                    time = SystemUtils.getString(context, R.string.yesterday);
                } else {
                    time = DateUtils.formatDate(targetTime, "MM月dd日");
                }
            }
        }

        return time;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * dateTime has no getter; formatTime is the only place that reads it.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
