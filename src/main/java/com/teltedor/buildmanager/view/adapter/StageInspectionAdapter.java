/*
 * Shows each InspectionSummary as a card with its name, a total-number line and a status line, and
 * reports taps on the card view. onCreateViewHolder stores the context in the inherited mContext
 * before any bind, and onBindViewHolder uses it to load format strings.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.InspectionSummary;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class StageInspectionAdapter extends BaseAdapter<InspectionSummary> {

    public StageInspectionAdapter(List<InspectionSummary> mList) {
        super(mList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The cast has no check; it holds because onCreateViewHolder only creates
        // InspectionViewHolder.
        InspectionViewHolder viewHolder = (InspectionViewHolder) holder;

        InspectionSummary stageInspectionModel = mList.get(position);

        viewHolder.tvCardName.setText(stageInspectionModel.getName());

        // The total line fills the inspection_list_total_number format with getPages().
        viewHolder.tvTotalNumber.setText(String.format(SystemUtils.getString(mContext, R.string.inspection_list_total_number), stageInspectionModel.getPages()));

        // A count of zero shows the complete text. Any other count, such as 3, is put into the
        // remaining-number format.
        if (stageInspectionModel.getCount() == 0) {
            viewHolder.tvInspectionStatus.setText(SystemUtils.getString(mContext, R.string.inspection_list_complete));
        } else {

            viewHolder.tvInspectionStatus.setText(String.format(SystemUtils.getString(mContext, R.string.inspection_list_remain_number), stageInspectionModel.getCount()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        // The view is inflated with no parent, so no layout params from its XML root apply.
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

            // The listener is on the cardview_item child rather than the whole row. The item is
            // read from mList at the row's position when it is tapped.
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
