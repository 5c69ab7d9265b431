/*
 * Describes one stage of a project schedule: id, name, status, sort position, and planned start
 * and end as long values. It is Parcelable, writing stageId, name, planStart, planEnd, status and
 * sort in that order and reading them back in the same order in the Parcel constructor.
 * ProjectScheduleResult builds these with planEnd already moved back one day and leaves sort at 0.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 项目进度表内工序信息数据模型
 */
public class StageModel implements Parcelable {

    private int stageId, status, sort;
    private String name;
    private long planStart, planEnd;

    /**
     * ProjectScheduleResult uses this public no-argument constructor and then fills the fields
     * through setters.
     */
    public StageModel() {
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public void setPlanEnd(long planEnd) {
        this.planEnd = planEnd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPlanStart(long planStart) {
        this.planStart = planStart;
    }

    public int getStatus() {
        return status;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getPlanEnd() {
        return planEnd;
    }

    public long getPlanStart() {
        return planStart;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the order the fields are declared in. The Parcel constructor
     * must mirror this sequence exactly, or a long would be read where an int or a string was
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.stageId);
        dest.writeString(this.name);
        dest.writeLong(this.planStart);
        dest.writeLong(this.planEnd);
        dest.writeInt(this.status);
        dest.writeInt(this.sort);
    }

    protected StageModel(Parcel in) {
        this.stageId = in.readInt();
        this.name = in.readString();
        this.planStart = in.readLong();
        this.planEnd = in.readLong();
        this.status = in.readInt();
        this.sort = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild StageModel objects from a Parcel and to allocate
     * StageModel arrays.
     */
    public static final Parcelable.Creator<StageModel> CREATOR = new Parcelable.Creator<StageModel>() {
        @Override
        public StageModel createFromParcel(Parcel source) {
            return new StageModel(source);
        }

        @Override
        public StageModel[] newArray(int size) {
            return new StageModel[size];
        }
    };
}
