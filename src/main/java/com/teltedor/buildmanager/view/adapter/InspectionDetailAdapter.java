/*
 * Shows inspection entries from GalleryModel items, each with its title in the date field, a
 * description, a status icon chosen by index and a non-scrolling grid of the entry's images.
 * mContext is set in onCreateViewHolder and later passed to the GridAdapter built on each bind.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.GalleryModel;
import com.teltedor.buildmanager.view.widget.GridAdapter;
import com.teltedor.buildmanager.view.widget.NoScrollGridView;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class InspectionDetailAdapter extends BaseAdapter<GalleryModel> {
    /**
     * Takes a raw List, so element types are not checked here; every element must be a
     * GalleryModel or the cast in bind fails with a ClassCastException.
     */
    public InspectionDetailAdapter(List list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        GalleryModel model = mList.get(position);
        viewHolder.tvDate.setText("" + model.getTitle());
        viewHolder.tvDesc.setText("" + model.getDescription());
        // Indexes 0, 1 and 2 map to the default, error and right icons. Any other index sets
        // nothing, so a recycled row keeps whatever icon it last showed.
        if (model.getIndex() == 0) {
            viewHolder.imgStatus.setImageResource(R.mipmap.inspection_desc_default);
        }else if( model.getIndex()==1){
            viewHolder.imgStatus.setImageResource(R.mipmap.inspection_desc_error);
        }else if(model.getIndex()==2){
            viewHolder.imgStatus.setImageResource(R.mipmap.inspection_desc_right);
        }
        // A new GridAdapter is made on every bind; with no images the grid is hidden instead of
        // being given an empty adapter.
        if (model.getImages().size() > 0) {
            viewHolder.gridView.setVisibility(View.VISIBLE);
            GridAdapter adapter = new GridAdapter(mContext, model.getImages());
            viewHolder.gridView.setAdapter(adapter);
        } else {
            viewHolder.gridView.setVisibility(View.GONE);
        }
        // Asks for a new measure, since the grid may have changed its visibility or its item
        // count.
        viewHolder.itemView.requestLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new DetailViewHolder(View.inflate(mContext, R.layout.item_inspection_detail, null));
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvDesc;
        private NoScrollGridView gridView;
        private ImageView imgStatus;

        public DetailViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            gridView = (NoScrollGridView) itemView.findViewById(R.id.grid_detail);
            imgStatus=(ImageView)itemView.findViewById(R.id.img_status);
        }
    }
}
