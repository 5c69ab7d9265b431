/*
 * Holds one inspection item (id, status, modification time, name and remark) and implements
 * Parcelable so it can be passed inside a Parcel. writeToParcel and the Parcel constructor must
 * stay in step: both handle itemId, status, modifyTime, name and remark in that order, and CREATOR
 * rebuilds an item from that stream.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectionItem implements Parcelable {

    private int itemId;
    private int status;
    private String modifyTime, name, remark;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getStatus() {
        return status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reordering these writes without changing the reads in the Parcel constructor the same way
     * would put values into the wrong fields on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeInt(this.status);
        dest.writeString(this.modifyTime);
        dest.writeString(this.name);
        dest.writeString(this.remark);
    }

    /**
     * Gives plain construction alongside the protected constructor that reads from a Parcel.
     */
    public InspectionItem() {
    }

    protected InspectionItem(Parcel in) {
        this.itemId = in.readInt();
        this.status = in.readInt();
        this.modifyTime = in.readString();
        this.name = in.readString();
        this.remark = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class, and newArray supplies
     * typed arrays of the requested size.
     */
    public static final Parcelable.Creator<InspectionItem> CREATOR = new Parcelable.Creator<InspectionItem>() {
        @Override
        public InspectionItem createFromParcel(Parcel source) {
            return new InspectionItem(source);
        }

        @Override
        public InspectionItem[] newArray(int size) {
            return new InspectionItem[size];
        }
    };
}
