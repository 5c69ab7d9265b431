/*
 * Shows a contact list where each TimeDisplayModel row, wrapped in a swipe menu layout, has an
 * avatar from the note string, a time, the title in the mobile field and the detail as the name. A
 * call action is always wired, and a mark action is shown and wired only when the adapter was
 * built with mark set to true. Both actions close the swipe menu and then hand the clicked view,
 * the current layout position and the model to the inherited mListener, so the listener tells the
 * two actions apart by the view it receives.
 */
package com.teltedor.buildmanager.view.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.TimeDisplayModel;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.RoundImageView;
import com.brasavik.common.view.swipedeletelayout.SwipeMenuLayout;

import java.util.List;

/**
 * 设置/联系人
 */

public class ClientAdapter extends BaseAdapter<TimeDisplayModel> {


    /**
     * Set only by the constructor and read in each holder constructor, so it decides the mark
     * button for each holder at creation time.
     */
    private boolean isMark;

    public ClientAdapter(List<TimeDisplayModel> data, boolean mark) {
        super(data);
        this.isMark=mark;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TimeDisplayModel model = mList.get(position);
        final ClientViewHolder clientViewHolder = (ClientViewHolder) holder;
        // Both callbacks return true, meaning the listener, not Glide, puts the result in the
        // view: the bitmap when loaded, the default head image on failure.
        Glide.with(mContext)
                .load(model.getNote())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        clientViewHolder.roundImageView.setImageResource(R.mipmap.account_default_head);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        clientViewHolder.roundImageView.setImageBitmap(resource);
                        return true;
                    }
                }).into(clientViewHolder.roundImageView);
        clientViewHolder.tvCreateDate.setText(model.formatTime(mContext) + "");
        clientViewHolder.tvMobile.setText(model.getTitle() + "");
        clientViewHolder.tvName.setText(model.getDetail() + "");
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createView is inherited, and the holder is built straight from the view it returns.
        View view =
                createView(parent, R.layout.item_client_info);
        return new ClientViewHolder(view);
    }

    class ClientViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvCreateDate;
        TextView tvMobile;
        RoundImageView roundImageView;
        private SwipeMenuLayout swipeMenuLayout;

        public ClientViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvCreateDate = (TextView) view.findViewById(R.id.tv_create_time);
            tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
            roundImageView = (RoundImageView) view.findViewById(R.id.round_img_client);
            swipeMenuLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_menu_client);
            // Without mark, the button keeps the visibility it has in the layout and gets no click
            // listener.
            if(isMark){
                TextView tv =(TextView) view.findViewById(R.id.tv_contact_mark);
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is closed before the listener runs, so the row is back in its
                        // closed state whatever the listener does next.
                        swipeMenuLayout.quickClose();
                        if (mListener != null) {
                            // getLayoutPosition is read at click time, so the position and the
                            // model looked up in mList match the row as it is laid out now, not
                            // the position it was first bound at.
                            mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                        }
                    }
                });
            }
            view.findViewById(R.id.tv_contact_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeMenuLayout.quickClose();
                    if (mListener != null) {
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });

        }
    }
}
