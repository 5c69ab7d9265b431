/*
 * Shows CountLabelModel entries as menu rows with a label and an icon, and reports row taps by
 * position only. Each holder wraps an inflated LinearLayout, and onBindViewHolder fills it from
 * mList.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.CountLabelModel;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class MenuAdapter extends BaseAdapter<CountLabelModel> {

    /**
     * Takes a raw List, but its elements must be CountLabelModel, since binding calls getLabel and
     * getCount on them.
     */
    public MenuAdapter(List list) {

        super(list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MenuViewHolder) {

            MenuViewHolder viewHolder = (MenuViewHolder) holder;

            viewHolder.itemView.setBackgroundResource(R.drawable.common_bg_item);
            viewHolder.tvItemName.setText(mList.get(position).getLabel());
            // The model's count value is passed as an image resource id, so it must hold a
            // drawable id for an icon to show.
            viewHolder.imgItemIcon.setImageResource(mList.get(position).getCount());

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        // The cast needs the item layout's root to be a LinearLayout. The view is inflated with no
        // parent, so its width and height are set in code here.
        LinearLayout view = (LinearLayout) View.inflate(mContext, R.layout.item_main_menu, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new MenuViewHolder(view);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        ImageView imgItemIcon;
        TextView  tvItemName;

        public MenuViewHolder(View itemView) {

            super(itemView);
            imgItemIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            tvItemName = (TextView) itemView.findViewById(R.id.tv_item_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // Passes null as the item, so listeners get only the view and the layout
                        // position.
                        mListener.onItemClick(v, getLayoutPosition(), null);
                    }
                }
            });
        }
    }
}
