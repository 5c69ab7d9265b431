// Stand-in for the Umeng push SDK (not served by any registry): only the members this app calls.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    /** The last message passed to trackMsgClick, kept so tests can inspect it. */
    public UMessage lastClicked;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    /**
     * Only keeps the message, unlike Umeng's UTrack, which reports the click to Umeng.
     */
    public void trackMsgClick(UMessage message) {
        lastClicked = message;
    }
}
