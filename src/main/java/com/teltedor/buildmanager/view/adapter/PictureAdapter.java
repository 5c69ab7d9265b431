/*
 * Shows a grid of picture URLs, with an extra add tile at the end until the list reaches
 * maxSelectNumber. getItemCount and getItemViewType decide whether the last slot is the add tile,
 * and onCreateViewHolder picks the layout from that type. onBindViewHolder loads each image with
 * Glide. Each picture's delete button edits mList in place and refreshes the grid, and tapping an
 * image opens PictureBrowseActivity. Tapping the add tile calls the OnAddListener given to
 * setOnAddListener.
 */
package com.teltedor.buildmanager.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.PictureBrowseActivity;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.view.BaseAdapter;

import java.util.List;

public class PictureAdapter extends BaseAdapter<String> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ADD  = 2;

    private int maxSelectNumber; //最大显示的图片数量
    /**
     * Set in onCreateViewHolder and then used by Glide and by the browse screen launch, so it is
     * only set once the first holder has been created.
     */
    private Context mContext;
    private OnAddListener mAddListener;

    public PictureAdapter(List<String> list, int maxSelectNumber) {

        super(list);

        this.maxSelectNumber = maxSelectNumber;
    }

    @Override
    public int getItemCount() {
        //数据长度等于最大图片上限显示数量时，不显示添加图标

        return maxSelectNumber == super.getItemCount() ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Below the limit the last position is the add tile, so with three URLs positions 0 to 2
        // are TYPE_ITEM and position 3 is TYPE_ADD.
        return maxSelectNumber == super.getItemCount() ? TYPE_ITEM : position == getItemCount() - 1 ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position equal to mList.size() is the add tile, which has no URL to bind.
        if (mList == null || position == mList.size()) {

            return;
        }

        String url = mList.get(position);

        if (holder instanceof PictureViewHolder) {

            PictureViewHolder viewHolder = (PictureViewHolder) holder;

            GlideHelper.load(Glide.with(mContext).load(GlideHelper.getUrl(url)).asBitmap().centerCrop().placeholder(R.mipmap.default_img).error(R.mipmap.default_img), viewHolder.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_picture_add, parent, false);
            return new AddViewHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            return new PictureViewHolder(view);
        }
    }

    public void setOnAddListener(OnAddListener listener) {

        this.mAddListener = listener;
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        private PictureViewHolder(View view) {

            super(view);

            imageView = (ImageView) view.findViewById(R.id.img_picture);

            view.findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // remove(Object) drops the first equal string, so with duplicate URLs the
                    // earliest copy goes. notifyDataSetChanged then recounts the slots, which
                    // brings the add tile back if the list was at the limit.
                    String item = mList.get(getLayoutPosition());

                    if (mList.remove(item)) {

                        notifyDataSetChanged();
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String item = mList.get(getLayoutPosition());

                    // The URL goes through GlideHelper.getUrl, the same step used when loading the
                    // thumbnail.
                    PictureBrowseActivity.startMe(mContext, GlideHelper.getUrl(item));
                }
            });
        }
    }

    //添加按钮
    private class AddViewHolder extends RecyclerView.ViewHolder {

        private AddViewHolder(final View itemView) {

            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps do nothing until a listener has been set; the tile's own view is passed
                    // on.
                    if (mAddListener != null) {

                        mAddListener.onAdd(itemView);
                    }
                }
            });
        }
    }

    public interface OnAddListener {
        void onAdd(View view);
    }
}
