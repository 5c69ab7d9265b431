/*
 * Fills a generic list of rows from NamedCodeModel items, where the level picks what appears
 * beside the title. Level 1 loads the code as an image into a circle view, level 2 shows the code
 * as text, and any other level shows neither. onCreateViewHolder records the parent context in
 * mContext, which onBindViewHolder then uses for Glide and for the row height. Row clicks go to
 * the inherited mListener with the current position and model.
 */
package com.teltedor.buildmanager.view.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.NamedCodeModel;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

/**
 * 通用展示adapter
 */

public class CommonItemAdapter extends BaseAdapter<NamedCodeModel> {
    public CommonItemAdapter(List<NamedCodeModel> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a ManageViewHolder, so this check only
        // guards the cast.
        if (holder instanceof ManageViewHolder) {
            final ManageViewHolder mHolder = (ManageViewHolder) holder;
            final NamedCodeModel model = mList.get(position);
            // Each branch sets the visibility of both views, so a recycled row never keeps the
            // image or text of the level it showed before.
            if (model.getLevel() == 1) {
                mHolder.accountCircleContent.setVisibility(View.VISIBLE);
                mHolder.accountTvContent.setVisibility(View.GONE);
                // The placeholder and the error image are both the default head, and
                // DiskCacheStrategy.ALL keeps both source and transformed results on disk;
                // GlideHelper.load receives the built request together with the target view.
                GlideHelper.load(Glide.with(mContext).load(model.getCode())
                        .asBitmap()
                        .placeholder(R.mipmap.account_default_head)
                        .error(R.mipmap.account_default_head)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself, which shows the
                        // error image.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        mHolder.accountCircleContent.setImageBitmap(resource);
                        // Returning true means the bitmap is set here and Glide does not set it a
                        // second time.
                        return true;
                    }
                }), mHolder.accountCircleContent);
            }else if(model.getLevel() == 2){
                mHolder.accountCircleContent.setVisibility(View.GONE);
                mHolder.accountTvContent.setVisibility(View.VISIBLE);
                mHolder.accountTvContent.setText(model.getCode());
            }else{
                mHolder.accountCircleContent.setVisibility(View.GONE);
                mHolder.accountTvContent.setVisibility(View.GONE);
            }
            mHolder.accountTvTitle.setText(model.getName());
            // The row was inflated with a null root, so its XML layout parameters were dropped; an
            // explicit full width and the gen_item_height dimension are therefore set on each
            // bind.
            RecyclerView.LayoutParams lp =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            mContext.getResources().getDimensionPixelSize(R.dimen.gen_item_height));
            mHolder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext=parent.getContext();
        return new ManageViewHolder(View.inflate(mContext, R.layout.account_item_manage, null));
    }


    private class ManageViewHolder extends RecyclerView.ViewHolder {
        ImageView accountCircleContent;
        TextView accountTvContent;
        TextView accountTvTitle;

        public ManageViewHolder(final View itemView) {
            super(itemView);
            accountCircleContent =
                    (ImageView) itemView.findViewById(R.id.account_circle_content);
            accountTvContent =
                    (TextView) itemView.findViewById(R.id.account_tv_content);
            accountTvTitle =
                    (TextView) itemView.findViewById(R.id.account_tv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(itemView, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
