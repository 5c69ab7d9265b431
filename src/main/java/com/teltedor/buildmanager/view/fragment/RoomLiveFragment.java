/*
 * Shows one room's live site photos: it reads a photo list and a last-room flag from its
 * arguments, adds an image and a caption per photo to a vertical container, and shows a next-room
 * hint unless this is the last room.
 */
package com.teltedor.buildmanager.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.RoomPhoto;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 工地实况：一个房间的照片，上滑看下一个房间
 */
public class RoomLiveFragment extends BaseFragment {

    @Override
    protected int getBody() {
        return R.layout.fm_room_live;
    }

    @Override
    public void onInit() {
        // The photos list must be non-empty, because the room name is taken from its first item
        // below.
        ArrayList<RoomPhoto> photos = getArguments().getParcelableArrayList("photos");
        LinearLayout container = (LinearLayout) root.findViewById(R.id.ll_photos);
        ((TextView) root.findViewById(R.id.tv_room_name)).setText(photos.get(0).getRoomName());
        // Views are added in list order, so the container shows the photos in the order given.
        for (RoomPhoto photo : photos) {
            // Each photo gets a new ImageView, so calling onInit again would add a second set.
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each image fills the width and is 200 dp tall, cropped to fit.
            container.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(200)));
            // GlideHelper.getUrl turns the stored path into the address Glide loads; default_img
            // shows until the image arrives.
            Glide.with(this).load(GlideHelper.getUrl(photo.getImagePath())).placeholder(R.mipmap.default_img).into(image);
            TextView caption = new TextView(getActivity());
            // Caption is the stage name, two spaces, then the create time, as stored.
            caption.setText(photo.getStageName() + "  " + photo.getCreateTime());
            container.addView(caption);
        }
        // A missing "last" argument reads as false, so the next-room hint shows.
        root.findViewById(R.id.tv_next_room).setVisibility(getArguments().getBoolean("last") ? View.GONE : View.VISIBLE);
    }

    /**
     * This fragment sends nothing to its host, so the listener is ignored.
     */
    @Override
    public void setUIListener(ShortUpdateListener listener) {
    }

    @Override
    public void onClose() {
    }
}
