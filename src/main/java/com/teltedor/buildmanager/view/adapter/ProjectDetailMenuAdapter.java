/*
 * Shows a fixed menu, pairing each string from the project_detail_menu array resource with the
 * icon at the same index in menuDrawable. Taps are reported by position to the listener given to
 * the constructor. The base list is null, and the count and content come from the two arrays.
 */
package com.teltedor.buildmanager.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.brasavik.common.view.BaseAdapter;

public class ProjectDetailMenuAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private String[]       menuArray;
    /**
     * Position i shows menuArray[i] with menuDrawable[i], so the string array needs at least as
     * many entries as this array has, which is six.
     */
    private int[]          menuDrawable = new int[]{R.mipmap.detail_icon_inspection, R.mipmap.detail_icon_journal, R.mipmap.detail_icon_calendar,
            R.mipmap.detail_icon_follow, R.mipmap.detail_icon_following, R.mipmap.detail_icon_live};
    private OnItemClickListener onItemClickListener;

    public ProjectDetailMenuAdapter(Context context, OnItemClickListener onItemClickListener) {

        // No list is passed to the base adapter, and getItemCount is overridden, so the count here
        // never comes from the base list.
        super(null);

        menuArray = context.getResources().getStringArray(R.array.project_detail_menu);
        layoutInflater = LayoutInflater.from(context);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {

        return menuDrawable.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast has no check; it holds because onCreateViewHolder only creates
        // DetailMenuViewHolder.
        DetailMenuViewHolder viewHolder = (DetailMenuViewHolder) holder;

        viewHolder.tvMenu.setText(menuArray[position]);
        viewHolder.imgMenu.setImageResource(menuDrawable[position]);
    }

    @Override
    public DetailMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with no parent, so no layout params from its XML root apply.
        return new DetailMenuViewHolder(layoutInflater.inflate(R.layout.project_detail_item_menu, null));
    }

    class DetailMenuViewHolder extends RecyclerView.ViewHolder {

        private TextView  tvMenu;
        private ImageView imgMenu;

        public DetailMenuViewHolder(View itemView) {

            super(itemView);
            imgMenu = (ImageView) itemView.findViewById(R.id.img_menu);
            tvMenu = (TextView) itemView.findViewById(R.id.tv_menu);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is called without a null check, so the one given to the
                    // constructor must be non-null. The item argument is always null.
                    onItemClickListener.onItemClick(v, getLayoutPosition(), null);
                }
            });
        }
    }
}
