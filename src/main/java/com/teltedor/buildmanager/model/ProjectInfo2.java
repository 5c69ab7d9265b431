package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectInfo2 implements Parcelable {

    private int projectId;
    private int status;
    private String name, code, remark;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.projectId);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.remark);
    }

    public ProjectInfo2() {
    }

    protected ProjectInfo2(Parcel in) {
        this.projectId = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.remark = in.readString();
    }

    public static final Parcelable.Creator<ProjectInfo2> CREATOR = new Parcelable.Creator<ProjectInfo2>() {
        @Override
        public ProjectInfo2 createFromParcel(Parcel source) {
            return new ProjectInfo2(source);
        }

        @Override
        public ProjectInfo2[] newArray(int size) {
            return new ProjectInfo2[size];
        }
    };
}
