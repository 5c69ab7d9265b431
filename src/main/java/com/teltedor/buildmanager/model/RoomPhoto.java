/*
 * Holds one room photo of a site's live view: when it was taken, its image path, its stage and its
 * room. RoomLiveFragment takes lists of these from its arguments and shows each one as an image
 * with a caption.
 */
package com.teltedor.buildmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 工地直播中某个房间的一张照片
 */
public class RoomPhoto implements Parcelable {

    /**
     * Every field is a String; createTime is shown as it is, with no parsing.
     */
    private String createTime, imagePath, stageName, roomName;

    public RoomPhoto() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getStageName() {
        return stageName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes time, path, stage and room in the order the Parcel constructor reads them.
        dest.writeString(this.createTime);
        dest.writeString(this.imagePath);
        dest.writeString(this.stageName);
        dest.writeString(this.roomName);
    }

    /**
     * Reads the four Strings back in writeToParcel's order.
     */
    protected RoomPhoto(Parcel in) {
        this.createTime = in.readString();
        this.imagePath = in.readString();
        this.stageName = in.readString();
        this.roomName = in.readString();
    }

    /**
     * Lets Android rebuild RoomPhoto objects and arrays from a Parcel, as getParcelableArrayList
     * in RoomLiveFragment needs.
     */
    public static final Parcelable.Creator<RoomPhoto> CREATOR = new Parcelable.Creator<RoomPhoto>() {
        @Override
        public RoomPhoto createFromParcel(Parcel source) {
            return new RoomPhoto(source);
        }

        @Override
        public RoomPhoto[] newArray(int size) {
            return new RoomPhoto[size];
        }
    };
}
