/*
 * Full-screen viewer for a list of titled house images passed in through the intent. initView
 * reads the list, sets up the title bar, fills a horizontal thumbnail strip and shows the image at
 * currentClickedPosition in a zoomable view. Tapping a thumbnail updates that shared index. The
 * strip is then rebound so only the chosen thumbnail is highlighted, and changeImageView reloads
 * the large image and the title.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.HouseImage;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.view.BaseAdapter;
import com.brasavik.common.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class HouseImageActivity extends TitleActivity implements View.OnClickListener {

    private static final String EXTRA_IMAGES = "images";
    private List<HouseImage> lists;
    private ZoomImageView imgPicture;
    private TextView tvTitle;
    /**
     * Index shared by the large view and the thumbnail adapter; it starts at 0, so the first image
     * is shown on open.
     */
    private int currentClickedPosition = 0;

    /**
     * Loads the selected image's URL with Glide as a bitmap, using the default image as both
     * placeholder and error image, then sets the title to match.
     */
    private void changeImageView() {
        Glide.with(this).load(lists.get(currentClickedPosition).getImageUrl())
                .asBitmap()
                .error(R.mipmap.default_img)
                .placeholder(R.mipmap.default_img)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to show the error image.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bitmap is set on the view here, and returning true tells Glide the
                        // listener has handled the result.
                        imgPicture.setImageBitmap(resource);
                        return true;
                    }
                })
                .into(imgPicture)
        ;

        tvTitle.setText(lists.get(currentClickedPosition).getTitle());
    }

    public static void startMe(Context context, ArrayList<HouseImage> images) {
        Intent intent = new Intent(context, HouseImageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();

        // The list must hold at least one image, because the title and the first load read index 0
        // straight away.
        lists = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);

        gpTitle.setBackgroundColor(SystemUtils.getColor(this, android.R.color.white));

        tvTitle = TitleBarViews.setTitleText(gpTitle, lists.get(currentClickedPosition).getTitle());
        tvTitle.setTextColor(SystemUtils.getColor(this, R.color.gen_color_text));
        TitleBarViews.addLeftImage(this, gpTitle, R.mipmap.camera_icon_back_black, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_gallery);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ImageAdapter(lists));

        // This view must be found before changeImageView runs, since the load and its listener
        // both target it.
        imgPicture = (ZoomImageView) findViewById(R.id.zoom_img_picture);

        changeImageView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
        }
    }

    @Override
    protected int setContentView() {
        // Full-screen flags are set on the window before the layout id is handed back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.act_house_image;
    }

    @Override
    protected int setTitleView() {
        return R.layout.account_gp_title1;
    }

    private class ImageAdapter extends BaseAdapter<HouseImage> {

        private Context mContext;

        public ImageAdapter(List<HouseImage> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The context is kept from the parent so onBindViewHolder can start Glide loads with
            // it.
            mContext = parent.getContext();
            return new ImageViewHolder(View.inflate(mContext, R.layout.item_house_image_gallery, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hld, final int position) {
            final ImageViewHolder holder = (ImageViewHolder) hld;

            // Binds from the activity's lists field, which is the same list handed to the
            // adapter's constructor.
            Glide.with(mContext).load(lists.get(position).getImageUrl())
                    .asBitmap()
                    .error(R.mipmap.default_img)
                    .placeholder(R.mipmap.default_img)
                    .into(holder.imgContent)
            ;

            // Only the thumbnail at the shared index gets the highlight background. Others get
            // resource 0, which clears the background, so recycled views don't keep a stale
            // highlight.
            if (currentClickedPosition == position) {
                holder.imgContent.setBackgroundResource(R.drawable.house_image_bg_item);
            } else {
                holder.imgContent.setBackgroundResource(0);
            }
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imgContent;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imgContent = (ImageView) itemView.findViewById(R.id.img_content);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the position as currently laid out. After it is
                        // stored, notifyDataSetChanged rebinds every thumbnail so the highlight
                        // moves, and changeImageView swaps the large image and title.
                        currentClickedPosition = getLayoutPosition();
                        notifyDataSetChanged();
                        changeImageView();
                    }
                });
            }
        }
    }
}
