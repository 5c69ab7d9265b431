/*
 * Holds one house photo's image path, description and stage name, and is passed between components
 * as a Parcelable.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 房间拍摄的照片
 */
public class HouseImage implements Parcelable {

    private String imagePath, description, stageName;

    public HouseImage() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * getImageUrl and getUrl both return the stored imagePath unchanged.
     */
    public String getImageUrl() {
        return imagePath;
    }

    public String getUrl() {
        return imagePath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    /**
     * @return 照片所属阶段
     */
    public String getTitle() {
        return stageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads path, description and then
        // stage name.
        dest.writeString(this.imagePath);
        dest.writeString(this.description);
        dest.writeString(this.stageName);
    }

    protected HouseImage(Parcel in) {
        this.imagePath = in.readString();
        this.description = in.readString();
        this.stageName = in.readString();
    }

    /**
     * Lets Android rebuild HouseImage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<HouseImage> CREATOR = new Parcelable.Creator<HouseImage>() {
        @Override
        public HouseImage createFromParcel(Parcel source) {
            return new HouseImage(source);
        }

        @Override
        public HouseImage[] newArray(int size) {
            return new HouseImage[size];
        }
    };
}
