/*
 * Shows one image full screen. The image path arrives as an intent extra from startMe, and Glide
 * loads it as a bitmap into a ZoomImageView. The back view closes the screen.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.brasavik.common.framework.TrackedActivity;
import com.brasavik.common.view.ZoomImageView;

/**
 * @描述 图片预览
 * @包名 com.teltedor.buildmanager.view
 */
public class PictureBrowseActivity extends TrackedActivity implements View.OnClickListener {

    /**
     * Shared by startMe and onCreate so that the writer and reader of the path agree.
     */
    private static final String EXTRA_IMAGE_PATH = "img_path";
    /**
     * 打开图片预览页面
     */
    public static void startMe(Context context, String imgPath){
        Intent intent = new Intent(context, PictureBrowseActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imgPath);
        context.startActivity(intent);
    }

    private ZoomImageView imgPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_picture_browse);
        String imgPath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);

        findViewById(R.id.img_back).setOnClickListener(this);
        imgPicture = (ZoomImageView) findViewById(R.id.zoom_img_picture);
        // onException returns false, so Glide handles a failure in its usual way. onResourceReady
        // puts the bitmap into the view itself and returns true, so Glide does not set it on the
        // target a second time.
        Glide.with(this).load(imgPath).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                imgPicture.setImageBitmap(resource);
                return true;
            }
        }).into(imgPicture);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // The back view is the only click this screen handles.
                finishActivity();
                break;
        }
    }
}
