package com.teltedor.buildmanager.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareModel extends com.teltedor.buildmanager.entity.ShareModel {

    public ShareModel() {
    }

    protected ShareModel(Parcel in) {
        super(in);
    }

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
