/*
 * Binds each TimeDisplayModel in the list to a row showing a round avatar loaded from the model's
 * note string, a formatted time and the detail text. onCreateViewHolder stores the parent's
 * context in mContext, and onBindViewHolder relies on that having happened first, since it passes
 * mContext to Glide and to formatTime.
 */
package com.teltedor.buildmanager.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

import java.util.List;

/**
 * 我的关注-业主 适配器
 */

public class AttentionOwnerAdapter extends BaseAdapter<TimeDisplayModel> {
    /**
     * Set only in onCreateViewHolder from the RecyclerView parent, so it stays null until the
     * first holder is created.
     */
    private Context mContext;

    public AttentionOwnerAdapter(List<TimeDisplayModel> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AttentionOwnerViewHolder viewHolder = (AttentionOwnerViewHolder) holder;
        final TimeDisplayModel model = mList.get(position);
        // Both callbacks return true, so Glide leaves the view alone and the listener sets the
        // image itself: the loaded bitmap on success, the default head resource on any load
        // failure.
        Glide.with(mContext)
                .load(model.getNote())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        viewHolder.roundImageView.setImageResource(R.mipmap.account_default_head);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        viewHolder.roundImageView.setImageBitmap(resource);
                        return true;
                    }
                }).into(viewHolder.roundImageView);
        // Appending an empty string turns a null result into the text "null" rather than passing
        // null to setText.
        viewHolder.tvDate.setText(model.formatTime(mContext)+"");
        viewHolder.tvName.setText(model.getDetail() + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext=parent.getContext();
        // Inflated with a null root, so the layout's own root layout parameters are not applied to
        // the row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_attention_owner, null);
        return new AttentionOwnerViewHolder(view);
    }

    class AttentionOwnerViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDate;
        RoundImageView roundImageView;

        public AttentionOwnerViewHolder(View itemView) {
            super(itemView);
            roundImageView = (RoundImageView) itemView.findViewById(R.id.round_img_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
