/*
 * Lists CityModel entries by name and shows a letter header above the first city of each run of
 * equal letters. Taps on the city name are reported to the inherited listener. A header appears
 * wherever a city's letter differs from the entry before it, so mList must already be grouped by
 * letter. onCreateViewHolder stores the context in the inherited mContext, which onBindViewHolder
 * needs for the row height.
 */
package com.teltedor.buildmanager.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.CityModel;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter<CityModel> {

    public SelectCityAdapter(List<CityModel> mList) {
        super(mList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CityViewHolder) {

            CityViewHolder cityViewHolder = (CityViewHolder) holder;
            final CityModel city = mList.get(position);
            cityViewHolder.tvCityName.setText(city.getCityName());
            String currentLetter = city.getLetter();

            // The first row always gets a header, and later rows compare with the row above. For
            // example, letters A, A, B show headers on rows 0 and 2 only.
            if (position == 0) {

                cityViewHolder.tvCityPinyin.setVisibility(View.VISIBLE);
                cityViewHolder.tvCityPinyin.setText(city.getLetter());
            } else {

                CityModel model = mList.get(position - 1);

                String lastLetter = model.getLetter();

                // A null letter never matches, so that row always shows a header, and the header
                // is empty.
                if (currentLetter != null && currentLetter.equals(lastLetter)) {

                    cityViewHolder.tvCityPinyin.setVisibility(View.GONE);
                } else {

                    cityViewHolder.tvCityPinyin.setVisibility(View.VISIBLE);
                    cityViewHolder.tvCityPinyin.setText(city.getLetter());
                }
            }

            // A new listener is set on every bind. It holds the position and city from this bind
            // and replaces the listener left by the row's previous bind.
            cityViewHolder.tvCityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.onItemClick(v, position, city);
                    }
                }
            });

            // The row height comes from the item_height dimension. The row was inflated with no
            // parent, so these params are what size it.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.item_height));

            cityViewHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();

        View view = View.inflate(mContext, R.layout.item_select_city, null);

        return new CityViewHolder(view);
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        TextView tvCityName;

        TextView tvCityPinyin;


        public CityViewHolder(View itemView) {

            super(itemView);

            tvCityPinyin = (TextView) itemView.findViewById(R.id.tv_city_pinyin);
            tvCityName = (TextView) itemView.findViewById(R.id.tv_city_name);
        }
    }
}
