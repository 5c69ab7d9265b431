/*
 * Holds what to share: a title, a link, a body text and an image resource id, carried between
 * components as a Parcelable.
 */
package com.teltedor.buildmanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述 分享内容
 */
public class ShareModel implements Parcelable {

    /**
     * text is one field shared by setText, setSummary and setDescription, so the last of these
     * called wins.
     */
    private String title, url, text;
    /**
     * An Android resource id; it stays 0 until one of the setters below sets it.
     */
    private int imageRes;

    public ShareModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Same field as setText; it lets callers that use summary wording fill the body text.
     */
    public void setSummary(String summary) {
        this.text = summary;
    }

    public void setDescription(String description) {
        this.text = description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Alias of getImageRes; setImageRes, setImageResId and setIcon all write this one field.
     */
    public int getImageResId() {
        return imageRes;
    }

    public void setImageResId(int imageResId) {
        this.imageRes = imageResId;
    }

    public void setIcon(int icon) {
        this.imageRes = icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.text);
        dest.writeInt(this.imageRes);
    }

    /**
     * Reads the fields in write order; any change to writeToParcel must be mirrored here.
     */
    protected ShareModel(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.text = in.readString();
        this.imageRes = in.readInt();
    }

    /**
     * Lets Android rebuild ShareModel objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel source) {
            return new ShareModel(source);
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };
}
