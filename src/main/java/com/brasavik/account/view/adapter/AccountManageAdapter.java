/*
 * Binds account-management rows from a list of MenuItem. Every row shows the item's title, then
 * either a round image loaded from the item's value (type 1) or the value as text (any other
 * type). Rows are inflated through the base class's createView, which also records the context
 * that image loading needs. Each row's click goes to the base listener with its current position
 * and item.
 */
package com.brasavik.account.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.account.R;
import com.brasavik.account.model.MenuItem;
import com.brasavik.common.view.BaseAdapter;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 账号管理列表：1 头像，2 昵称
 */
public class AccountManageAdapter extends BaseAdapter<MenuItem> {

    public AccountManageAdapter(List<MenuItem> list) {
        super(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating through createView is what sets mContext, and the Glide call in
        // onBindViewHolder depends on it.
        return new ManageViewHolder(createView(parent, R.layout.account_item_manage));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ManageViewHolder mHolder = (ManageViewHolder) holder;
        MenuItem item = mList.get(position);
        mHolder.accountTvTitle.setText(item.getTitle());
        boolean avatar = item.getType() == 1;
        // Both visibilities are set on every bind because holders are recycled; a holder last used
        // for an avatar row would otherwise keep its image on a text row.
        mHolder.accountCircleContent.setVisibility(avatar ? View.VISIBLE : View.GONE);
        mHolder.accountTvContent.setVisibility(avatar ? View.GONE : View.VISIBLE);
        if (avatar) {
            Glide.with(mContext).load(item.getValue()).asBitmap()
                    .placeholder(R.mipmap.account_default_head)
                    .error(R.mipmap.account_default_head)
                    .into(mHolder.accountCircleContent);
        } else {
            mHolder.accountTvContent.setText(item.getValue());
        }
    }

    private class ManageViewHolder extends RecyclerView.ViewHolder {
        ImageView accountCircleContent;
        TextView accountTvContent;
        TextView accountTvTitle;

        ManageViewHolder(final View itemView) {
            super(itemView);
            accountCircleContent = (ImageView) itemView.findViewById(R.id.account_circle_content);
            accountTvContent = (TextView) itemView.findViewById(R.id.account_tv_content);
            accountTvTitle = (TextView) itemView.findViewById(R.id.account_tv_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it stays right after items move; nothing is reported when no listener
                        // is set.
                        mListener.onItemClick(itemView, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
