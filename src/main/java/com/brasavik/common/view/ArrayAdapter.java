/*
 * Shows strings as padded TextView rows built in code and highlights the row at the selected
 * index. Data come from a list or a string-array resource, and clicks report the row's current
 * position and text.
 */
package com.brasavik.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.common.R;
import com.brasavik.common.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文字列表，选中项高亮
 */
public class ArrayAdapter extends BaseAdapter<String> {
    /**
     * -1 leaves no row highlighted.
     */
    private int selected = -1;

    public ArrayAdapter(Context context, List<String> list) {
        super(list);
        // Rows are not inflated through createView, so the context used for colors in
        // onBindViewHolder must be set here.
        mContext = context;
    }

    public ArrayAdapter(Context context, int arrayRes) {
        // Arrays.asList is fixed-size, and copying into an ArrayList keeps the stored list
        // resizable.
        this(context, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes))));
    }

    public void setData(int arrayRes) {
        setList(new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(arrayRes))));
    }

    public void setSelected(int position) {
        selected = position;
        // Rebinds every row so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int padding = ScreenUtil.dp2px(12);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(mList.get(position));
        text.setSelected(position == selected);
        text.setTextColor(mContext.getResources().getColor(position == selected ? R.color.gen_bg_title : android.R.color.black));
        // A new listener replaces the old one on each bind, and the position is read at click
        // time.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getLayoutPosition();
                if (mListener != null) {
                    mListener.onItemClick(v, index, mList.get(index));
                }
            }
        });
    }
}
