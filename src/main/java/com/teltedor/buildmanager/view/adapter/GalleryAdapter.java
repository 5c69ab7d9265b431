/*
 * Shows a picture grid from TimedItemModel items, whose titles are turned into file URLs for
 * loading, and tracks which titles the user has selected, up to maxNumber of them. Each bind
 * checks the box when the title is in the selected list and loads the image with the title stored
 * as a tag, so a late bitmap only lands on a view that still shows that title. Clicking a cell or
 * its box toggles the title in the list, redraws that cell and reports the new count to the
 * optional OnSelectListener.
 */
package com.teltedor.buildmanager.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.TimedItemModel;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.view.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter<TimedItemModel> {
    /**
     * Holds titles, not positions, and may be null until the first click or a call to
     * setSelectedList; getSelectList returns this same list reference.
     */
    private List<String> mSelectedList;
    /**
     * The one-argument constructor uses 9 as the limit.
     */
    private int maxNumber;

    private Context mContext;
    private OnSelectListener mSelectListener;

    public GalleryAdapter(List<TimedItemModel> data) {
        this(data, null, 9);
    }

    public GalleryAdapter(List<TimedItemModel> data, List<String> selectedList, int maxNumber) {
        super(data);
        mSelectedList = selectedList;
        this.maxNumber = maxNumber;
    }

    public List<String> getSelectList() {
        return mSelectedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PictureViewHolder viewHolder = (PictureViewHolder) holder;

        final TimedItemModel picture = mList.get(position);
        // Keyed by the image view's own id, so this tag does not clash with other tags set on the
        // view.
        viewHolder.imageView.setTag(R.id.picture_item_image_iv, picture.getTitle());
        if (mSelectedList != null && mSelectedList.contains(picture.getTitle())) {
            viewHolder.checkView.setChecked(true);
        } else {
            viewHolder.checkView.setChecked(false);
        }

        // DiskCacheStrategy.NONE keeps these images out of the disk cache.
        Glide.with(mContext).load(GlideHelper.toFileUrl(picture.getTitle())).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Example: a holder bound to a.jpg is rebound to b.jpg before a.jpg
                        // finishes loading; the tag now reads b.jpg, so the stale bitmap is not
                        // set here.
                        if (picture.getTitle().equals(viewHolder.imageView.getTag(R.id.picture_item_image_iv))) {
                            viewHolder.imageView.setImageBitmap(resource);
                        }

                        // Returning false lets Glide go on with its own handling of the result.
                        return false;
                    }
                }).into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery,
                parent, false);
        return new PictureViewHolder(view);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * 用于设置已经选中的项，而无需操作notifyDataChange()
     *
     * @param selectedList List<String>
     */
    public void setSelectedList(List<String> selectedList) {
        // Replaces the list reference and rebinds every item so the checkboxes match the new list.
        mSelectedList = selectedList;
        notifyDataSetChanged();
    }

    public interface OnSelectListener {
        void onSelect(View view, int number, int position);
    }

    class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        CheckBox checkView;

        public PictureViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.picture_item_image_iv);
            checkView = (CheckBox) view.findViewById(R.id.picture_item_check_iv);

            view.setOnClickListener(this);
            checkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A null list is replaced with an empty one on the first click.
            if (mSelectedList == null) {
                mSelectedList = new ArrayList<>();
            }
            TimedItemModel item = mList.get(getLayoutPosition());
            if (mSelectedList.contains(item.getTitle())) {
                mSelectedList.remove(item.getTitle());
            } else {
                // Adds only while fewer than maxNumber are selected. With maxNumber 9, the ninth
                // title is added at size 8, and a tenth click at size 9 changes nothing but still
                // redraws the cell and notifies.
                if (mSelectedList.size() <= maxNumber - 1) {
                    mSelectedList.add(item.getTitle());
                }
            }

            notifyItemChanged(getLayoutPosition());
            if (mSelectListener != null) {
                // The count is reported even when a click at the limit added nothing.
                mSelectListener.onSelect(itemView, mSelectedList.size(), getLayoutPosition());
            }
        }
    }
}
