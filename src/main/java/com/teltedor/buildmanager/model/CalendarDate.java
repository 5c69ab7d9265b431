/*
 * Holds a picked calendar day as year, month counted from 1, and day, formats it as a
 * dash-separated date string, and passes it between components as a Parcelable.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 描述 日期选择的年月日，月份从1开始
 */
public class CalendarDate implements Parcelable {

    /**
     * Set only in the constructors, so an instance never changes after it is made.
     */
    private int year, month, day;

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return yyyy-MM-dd
     */
    public String getDateText() {
        // Locale.US keeps ASCII digits whatever the device locale; the year is zero-padded to four
        // digits and month and day to two, so month 3 prints as 03.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * getDateString and toDateString both return the same text as getDateText.
     */
    public String getDateString() {
        return getDateText();
    }

    public String toDateString() {
        return getDateText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes year, month and day in the order the Parcel constructor reads them back.
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
    }

    protected CalendarDate(Parcel in) {
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
    }

    /**
     * Lets Android rebuild CalendarDate objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CalendarDate> CREATOR = new Parcelable.Creator<CalendarDate>() {
        @Override
        public CalendarDate createFromParcel(Parcel source) {
            return new CalendarDate(source);
        }

        @Override
        public CalendarDate[] newArray(int size) {
            return new CalendarDate[size];
        }
    };
}
