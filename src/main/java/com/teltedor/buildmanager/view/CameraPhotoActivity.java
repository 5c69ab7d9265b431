/*
 * Shows a just-taken photo full screen and lets the user keep or discard it. Confirm starts
 * SignInActivity with the file path, then finishes the CameraActivity instance through
 * ActivityStack and this screen, so back does not return to the camera. Cancel deletes the photo
 * file and finishes, which uncovers the camera screen again.
 */
package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.brasavik.common.framework.TrackedActivity;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.util.ActivityStack;
import com.brasavik.common.util.FileUtils;

import java.io.File;

public class CameraPhotoActivity extends TrackedActivity implements View.OnClickListener {
    private static final String KEY_PHOTO = "photo";
    private String photoPath;

    public static void startMe(Activity context, String photoPath) {
        Intent intent = new Intent(context, CameraPhotoActivity.class);
        intent.putExtra(KEY_PHOTO, photoPath);
        context.startActivity(intent);
        // Zero animations make the switch from the camera to the preview look instant.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_confirm:
                SignInActivity.startMe(this, photoPath);
                // Closes the camera screen below this one so the flow continues from
                // SignInActivity.
                ActivityStack.finishActivity(CameraActivity.class);
                finishActivity();
                break;
            case R.id.img_btn_cancel:
                // The discarded photo is removed from storage before returning.
                FileUtils.deleteRecursively(new File(photoPath));
                finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        setContentView(R.layout.act_camera_photo);
        Intent i = getIntent();
        photoPath = i.getStringExtra(KEY_PHOTO);
        findViewById(R.id.img_btn_cancel).setOnClickListener(this);
        findViewById(R.id.img_btn_confirm).setOnClickListener(this);
        ImageView body = (ImageView) findViewById(R.id.img_content);
        // The path from the intent is wrapped by GlideHelper before loading into the preview
        // image.
        Glide.with(this)
                .load(GlideHelper.toGlideModel(photoPath))
                .asBitmap()
                .into(body);
    }
}
