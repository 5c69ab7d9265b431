/*
 * Runs a full-screen camera screen for one house and build stage. It sizes a 4:3 preview and
 * stamps a watermark built from the house name and stage name. Shutter, flash and back taps go to
 * CameraSurfaceView. An ImageListPresenter loads the house's existing images, and showImage keeps
 * them behind a thumbnail that opens HouseImageActivity once loaded. Legacy sensor callbacks
 * compute a tilt angle that shows or hides a touch-blocking alert overlay.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.ImageListContract;
import com.teltedor.buildmanager.model.HouseImage;
import com.teltedor.buildmanager.presenter.ImageListPresenter;
import com.teltedor.buildmanager.view.widget.CameraSurfaceView;
import com.brasavik.common.framework.BaseActivity;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CameraActivity extends BaseActivity implements SensorListener, View.OnClickListener, ImageListContract.View {

    /**
     * Keys shared by startMe and initView; the project id uses the literal "project_id" in both
     * places, so the two must stay in sync.
     */
    private static final String EXTRA_STAGE_NAME = "stage_name";
    private static final String EXTRA_HOUSE_ID = "house_id";
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;
    private CameraSurfaceView mPreview;
    private ImageView imgDisplay;
    private int houseId;
    private String stageName;
    private int projectId;
    private SensorManager mSensorManager;
    /**
     * Last computed tilt angle in degrees, kept between 0 and 359 once set; the starting -1 falls
     * in neither band tested in onSensorChanged, so nothing changes until a tilted reading
     * arrives.
     */
    private int orientation = -1;
    private ImageListContract.Presenter mPresenter;
    private ArrayList<HouseImage> lists;
    private RelativeLayout previewContainer;
    private View gpAlert;
    /**
     * Debounce flag for the alert: a band change only flips this flag, and the overlay changes on
     * the next reading in the same band.
     */
    private boolean isScreenPortrait = false;
    public static void startMe(Context context,int projectId, int houseId, String stageName) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra(EXTRA_HOUSE_ID, houseId);
        intent.putExtra(EXTRA_STAGE_NAME, stageName);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        // Fullscreen must be set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
        return R.layout.act_camera;
    }

    @Override
    protected void initData() {
        // Starts empty so a thumbnail tap before showImage runs still passes a non-null list.
        lists = new ArrayList<>();
        mPresenter = new ImageListPresenter(this, this);
        setPresenterLifecycle(mPresenter);
        // Uses projectId and houseId, which initView reads from the intent.
        mPresenter.loadImageList(projectId, houseId);
    }

    @Override
    protected void initView() {
        Intent i = getIntent();
        projectId = i.getIntExtra("project_id", 0);
        houseId = i.getIntExtra(EXTRA_HOUSE_ID, 0);
        stageName = i.getStringExtra(EXTRA_STAGE_NAME);
        gpAlert = findViewById(R.id.gp_content);
        gpAlert.setVisibility(View.GONE);
        findViewById(R.id.tv_content).setRotation(-90);
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        previewContainer = (RelativeLayout) findViewById(R.id.rl_container);
        previewContainer.setHorizontalGravity(Gravity.CENTER);
        previewContainer.setVerticalGravity(Gravity.CENTER);
        // 根据相机的大小动态调整surface大小，保持surface和相机的长宽比相同
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) previewContainer.getLayoutParams();
        // Width is derived from height at 4:3 with integer division first, e.g. height 1080 gives
        // 360 * 4 = 1440, and height 1081 also gives 1440.
        lp.width = height / 3 * 4;
        lp.height = height;
        previewContainer.setLayoutParams(lp);
        mPreview = (CameraSurfaceView) findViewById(R.id.camera_view);
        mPreview.initView(width, height);
        String[] houseNames = getResources().getStringArray(R.array.camera_house_name);
        // houseId is used as a 1-based index, so house 1 takes the first entry of the name array.
        mPreview.setWaterDesc(String.format(
                SystemUtils.getString(this, R.string.sign_in_water_name), houseNames[houseId-1],stageName));
        imgDisplay = (ImageView) findViewById(R.id.img_display);
        imgDisplay.setOnClickListener(this);
        // Stays unclickable until Glide reports the thumbnail loaded in showImage.
        imgDisplay.setClickable(false);
        findViewById(R.id.img_btn_back).setOnClickListener(this);
        findViewById(R.id.img_take_pic).setOnClickListener(this);
        findViewById(R.id.btn_flash_lamp).setOnClickListener(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The same combined sensor mask must be passed to unregisterListener in onDestroy.
        mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER);
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flash_lamp:
                mPreview.controlFlash();
                // Selected state mirrors the flash on/off toggle so the button drawable can
                // reflect it.
                v.setSelected(!v.isSelected());
                break;
            case R.id.img_btn_back:
                // Camera is released before finishing so it is free for the next user of the
                // device camera.
                mPreview.releaseCamera();
                finishActivity();
                break;
            case R.id.img_display:
                HouseImageActivity.startMe(this, lists);
                break;
            case R.id.img_take_pic:
                mPreview.takePicture();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER);
        }
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        // values[0..2] are read as x, y, z and negated, whichever sensor fired.
        float x = -values[_DATA_X];
        float y = -values[_DATA_Y];
        float z = -values[_DATA_Z];
        // Only updates the angle when the device is tilted enough: x² + y² must be at least a
        // quarter of z²; near-flat readings keep the previous angle.
        if ((x * x + y * y) * 4 >= z * z) {
            // atan2 result is turned from radians to degrees and offset from 90; e.g. values {9.8,
            // 0, 0} give x = -9.8, y = 0, atan2(0, -9.8) = 180°, so 90 - 180 = -90, wrapped below
            // to 270.
            orientation = 90 - Math.round((float) Math.atan2(-y, x) * 57.29578F);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // Angles exactly on 0, 45, 135, 225 or 315 match neither band and leave the flag and
        // overlay unchanged.
        if ((orientation > 135 && orientation < 225) || orientation > 315 || (orientation > 0 && orientation < 45)) {
            if (!isScreenPortrait) {
                gpAlert.setVisibility(View.GONE);

            } else {
                isScreenPortrait = false;
            }
        } else if ((orientation > 225 && orientation < 315) || (orientation < 135 && orientation > 45)) {
            if (isScreenPortrait) {
                gpAlert.setVisibility(View.VISIBLE);
                // The touch listener returns true so taps on the visible overlay are consumed and
                // do not reach the camera controls underneath.
                gpAlert.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                isScreenPortrait = true;
            }
        }
    }

    @Override
    public void showImage(ArrayList<HouseImage> list) {
        // Stores the list that a thumbnail tap hands to HouseImageActivity; only the first image
        // is drawn.
        this.lists = list;
        Glide.with(this)
                .load(list.get(0).getUrl())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide continue its default
                        // handling, here setting the bitmap into imgDisplay.
                        imgDisplay.setClickable(true);
                        return false;
                    }
                })
                .into(imgDisplay);
    }
}
