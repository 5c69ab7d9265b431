/*
 * Shows each StageModel as a card with its name, its planned date range as MM/dd-MM/dd, and its
 * length in days, reusing the stage inspection card layout. onCreateViewHolder stores the context
 * in the inherited mContext, which onBindViewHolder needs for the day text. Taps on the card view
 * go to the inherited listener with the item at that position.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.StageModel;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class StageScheduleAdapter extends BaseAdapter<StageModel> {

    public StageScheduleAdapter(List<StageModel> mList) {
        super(mList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        InspectionViewHolder viewHolder = (InspectionViewHolder) holder;

        StageModel scheduleModel = mList.get(position);

        viewHolder.tvCardName.setText(scheduleModel.getName());

        String planStart = DateUtils.formatDate(scheduleModel.getPlanStart(), "MM/dd");
        String planEnd = DateUtils.formatDate(scheduleModel.getPlanEnd(), "MM/dd");

        // The left side is already a String, so the char joins as a hyphen, for example
        // "03/01-03/10".
        viewHolder.tvTotalNumber.setText(planStart + '-' + planEnd);

        // Divides the span by the milliseconds in a day and adds one, so both ends count: a start
        // and end two days apart give 2 + 1 = 3. Integer division drops part days, so an end a
        // full day or more before the start gives zero or less.
        int allDays = (int) ((scheduleModel.getPlanEnd() - scheduleModel.getPlanStart()) / (24 * 60 * 60 * 1000)) + 1;

        // The number is followed directly by the circle_text_day string, with no space added here.
        viewHolder.tvInspectionStatus.setText(allDays + SystemUtils.getString(mContext, R.string.circle_text_day));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        // Uses the same layout and view ids as StageInspectionAdapter. Here tvTotalNumber holds
        // the date range and tvInspectionStatus holds the day count.
        View view = View.inflate(mContext, R.layout.item_stage_inspection, null);

        return new InspectionViewHolder(view);
    }

    private class InspectionViewHolder extends RecyclerView.ViewHolder {

        TextView tvCardName;
        TextView tvTotalNumber;
        TextView tvInspectionStatus;

        public InspectionViewHolder(View itemView) {

            super(itemView);
            tvCardName = (TextView) itemView.findViewById(R.id.tv_card_name);
            tvTotalNumber = (TextView) itemView.findViewById(R.id.tv_total_number);
            tvInspectionStatus = (TextView) itemView.findViewById(R.id.tv_inspection_status);
            itemView.findViewById(R.id.cardview_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {

                        mListener.onItemClick(v, getLayoutPosition(), mList.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
