/*
 * Base RecyclerView adapter. It holds a list of items, the context of the parent it inflates into,
 * and an optional click listener that subclasses call with view, position and item.
 */
package com.brasavik.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    protected List<T> mList;
    protected Context mContext;
    protected OnItemClickListener<T> mListener;

    public BaseAdapter(List<T> list) {
        // A null list becomes an empty one, so mList is never null after construction or setList;
        // the given list itself is stored, not copied.
        mList = list == null ? new ArrayList<T>() : list;
    }

    protected View createView(ViewGroup parent, int layoutRes) {
        mContext = parent.getContext();
        return LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public int getCount() {
        return getItemCount();
    }

    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        // Builds a new list so the list passed earlier to setList is left unchanged; the argument
        // must not be null.
        List<T> merged = new ArrayList<>(mList);
        merged.addAll(list);
        mList = merged;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }
}
