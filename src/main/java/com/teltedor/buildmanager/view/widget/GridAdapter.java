/*
 * Adapter for a GridView that shows one image per path in the list, loaded with Glide, and opens
 * PictureBrowseActivity with that path when a cell is tapped. Cells are recycled, and each
 * inflated item view carries its ViewHolder as a tag.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.PictureBrowseActivity;

import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context mContext;

    private List<String> paths;

    public GridAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A null convertView means no recycled cell is available, so a new holder inflates one and
        // tags itself onto it; otherwise the holder comes back from the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.itemView;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(mContext).load(getItem(position))
                .asBitmap()
                .placeholder(R.mipmap.default_img)
                .error(R.mipmap.default_img)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide place the error drawable itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bitmap is set here by hand; returning true tells Glide the result is
                        // handled, so it does not set it on the target again.
                        viewHolder.imgIcon.setImageBitmap(resource);
                        return true;
                    }
                })
                .into(viewHolder.imgIcon);

        // The listener is replaced on every bind so a recycled cell opens the path for its current
        // position, not the one it first showed.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureBrowseActivity.startMe(mContext, getItem(position));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        View itemView;
        ImageView imgIcon;

        public ViewHolder() {
            itemView = View.inflate(mContext, R.layout.item_image, null);
            itemView.setTag(this);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);

        }
    }
}
