/*
 * Carries a site's owner details, city, address, site and apartment names, floor area and start
 * and end dates, for example as input to project creation. It moves between components as a
 * Parcelable, writing and reading all ten fields in one fixed order.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 工地（业主）信息
 */
public class ProjectInfo implements Parcelable {

    /**
     * cityId is kept as a String, not a number, next to the display cityName.
     */
    private String ownerName, phone, cityId, cityName, detailAddress, siteName, apartmentName;
    /**
     * Whole square meters; it is 0 when no constructor or setter sets it.
     */
    private int squareMeter;
    /**
     * Start and end dates have getters only, so they are fixed by a constructor or by reading from
     * a Parcel.
     */
    private String startDate, endDate;

    /**
     * Leaves every String null and squareMeter 0 until the setters fill them.
     */
    public ProjectInfo() {
    }

    /**
     * Builds an instance holding only the dates, with all other fields null or 0.
     */
    public ProjectInfo(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Sets every field in one call; the argument order matches the field order used for parceling.
     */
    public ProjectInfo(String ownerName, String phone, String cityId, String cityName, String detailAddress,
                       String siteName, String apartmentName, int squareMeter, String startDate, String endDate) {
        this.ownerName = ownerName;
        this.phone = phone;
        this.cityId = cityId;
        this.cityName = cityName;
        this.detailAddress = detailAddress;
        this.siteName = siteName;
        this.apartmentName = apartmentName;
        this.squareMeter = squareMeter;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public int getSquareMeter() {
        return squareMeter;
    }

    public void setSquareMeter(int squareMeter) {
        this.squareMeter = squareMeter;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and the int are written in declaration order; the Parcel constructor must read
        // the same sequence or fields shift.
        dest.writeString(this.ownerName);
        dest.writeString(this.phone);
        dest.writeString(this.cityId);
        dest.writeString(this.cityName);
        dest.writeString(this.detailAddress);
        dest.writeString(this.siteName);
        dest.writeString(this.apartmentName);
        // The only int, written between apartmentName and startDate; readInt must come at the same
        // point when reading.
        dest.writeInt(this.squareMeter);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    /**
     * Reads the fields back in writeToParcel's order.
     */
    protected ProjectInfo(Parcel in) {
        this.ownerName = in.readString();
        this.phone = in.readString();
        this.cityId = in.readString();
        this.cityName = in.readString();
        this.detailAddress = in.readString();
        this.siteName = in.readString();
        this.apartmentName = in.readString();
        this.squareMeter = in.readInt();
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    /**
     * Lets Android rebuild ProjectInfo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ProjectInfo> CREATOR = new Parcelable.Creator<ProjectInfo>() {
        @Override
        public ProjectInfo createFromParcel(Parcel source) {
            return new ProjectInfo(source);
        }

        @Override
        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };
}
