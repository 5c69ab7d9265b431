/*
 * Binds inspection items to rows that show a name, a modify time and a status icon, and reports
 * row taps to the listener inherited from BaseAdapter. onCreateViewHolder inflates each row and
 * keeps the context in the inherited mContext. onBindViewHolder fills the row from mList, and the
 * click handler reads mList again when the row is tapped.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.InspectionItem;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class InspectionListAdapter extends BaseAdapter<InspectionItem> {

    public InspectionListAdapter(List<InspectionItem> mList) {
        super(mList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only ListViewHolder rows are filled; any other holder type is left as it is.
        if (holder instanceof ListViewHolder) {
            ListViewHolder listViewHolder = (ListViewHolder) holder;
            InspectionItem object = mList.get(position);
            // Joining with "" turns any value into text, so a null name or time shows as "null"
            // instead of throwing.
            listViewHolder.tvContent.setText("" + object.getName());
            listViewHolder.tvDate.setText("" + object.getModifyTime());
            int status = object.getStatus();
            // Status 0 picks the not-started icon and 1 the not-complete icon. Every other value,
            // including negatives, falls to the complete icon.
            if (status == 0) {
                listViewHolder.imgMark.setImageResource(R.mipmap.inspection_icon_not_start);
            } else if (status == 1) {
                listViewHolder.imgMark.setImageResource(R.mipmap.inspection_icon_not_complete);
            } else {
                listViewHolder.imgMark.setImageResource(R.mipmap.inspection_icon_complete);
            }
            // These are set in code because the row was inflated with no parent, so no layout
            // params from its XML root apply. The margins are raw pixels, not dp.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 16;
            layoutParams.rightMargin = 16;
            layoutParams.topMargin = 12;
            listViewHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        mContext = parent.getContext();

        View view = View.inflate(mContext, R.layout.item_inspection_list, null);

        return new ListViewHolder(view);
    }

    class ListViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent;

        TextView tvDate;

        ImageView imgMark;

        public ListViewHolder(View itemView) {

            super(itemView);

            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            imgMark = (ImageView) itemView.findViewById(R.id.img_mark);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // The position is read when the row is tapped, so the item passed is the
                        // one the row shows now, not the one it was first bound with.
                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
