/*
 * Lets the user pick photos from the device's image store and returns their paths to the caller.
 * startMe opens it for a result with a selection cap. initData reads that cap, builds the title
 * bar and calls setData, which queries the media store through getBitmapPath and fills a
 * three-column grid adapter. The adapter reports each selection change to onSelect, which updates
 * the finish label. The finish button returns the adapter's selected list under EXTRA_SELECT_LIST
 * with DEFAULT_RESULT_CODE.
 */
package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.TimedItemModel;
import com.teltedor.buildmanager.view.adapter.GalleryAdapter;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.view.refreshlayout.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图库
 */

public class GalleryActivity extends TitleActivity implements View.OnClickListener, GalleryAdapter.OnSelectListener {
    /**
     * Request code used by startMe. InspectionDescriptionActivity.REQUEST_CODE has the same value
     * 10, which is how that screen recognises results coming from here.
     */
    public static final int INSPECTION_DESC_REQUEST_CODE = 10;
    public static final int DEFAULT_RESULT_CODE = 11;
    public static final String EXTRA_MAX_SELECTED_NUMBER = "max_number";
    public static final String EXTRA_SELECT_LIST = "select_list";
    private GalleryAdapter mPictureAdapter;
    private TextView mFinishView;
    /**
     * Cap on selectable photos; initData overwrites it from the intent and falls back to 9 when
     * the extra is absent.
     */
    private int maxSelectedNumber = 9;

    /***
     * 得到图库里面照片的地址，文件命，名字，照片大小
     */
    private List<TimedItemModel> getBitmapPath() {
        // Stays null when the query returns no cursor, so callers can receive null rather than an
        // empty list.
        List<TimedItemModel> picturePathList = null;
        List<TimedItemModel> foundPictures = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        // 相册路径
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if (cursor != null) {
            String imageId;
            String imagePath;
            String fileName;

            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int imagePathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                imageId = cursor.getString(idIndex);
                imagePath = cursor.getString(imagePathIndex);
                fileName = cursor.getString(displayNameIndex);
                long fileSize = cursor.getLong(sizeIndex);

                // Only images larger than 10000 bytes whose path contains ".jpg" are kept; for
                // example, a 9000-byte JPEG or a 50000-byte PNG is skipped.
                if (fileSize > 10000 && imagePath != null && imagePath.contains(".jpg")) {
                    foundPictures.add(new TimedItemModel(imagePath, fileSize));
                }
            }
            cursor.close();
            picturePathList = foundPictures;
        }

        return picturePathList;
    }

    /**
     * 处理Intent
     */
    public static void startMe(Activity source, int maxSelectedNumber) {
        Intent intent = new Intent(source, GalleryActivity.class);
        intent.putExtra(EXTRA_MAX_SELECTED_NUMBER, maxSelectedNumber);
        source.startActivityForResult(intent, INSPECTION_DESC_REQUEST_CODE);
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.gallery_title);
        mFinishView = (TextView) TitleBarViews.addRightText(this, gpTitle, R.string.common_compete);
        mFinishView.setOnClickListener(this);

        // This must run before setData, because the adapter is built with this cap.
        maxSelectedNumber = getIntent().getIntExtra(EXTRA_MAX_SELECTED_NUMBER, 9);

        setData();
    }

    @Override
    protected int setContentView() {
        return R.layout.act_picture;
    }

    /***加载照片适配器*/
    public void setData() {
        List<String> resultPath = new ArrayList<String>();
        RecyclerView pictureRecycler = (RecyclerView) findViewById(R.id.picture_recycler);
        pictureRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        pictureRecycler.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dpToPx(2.0F)));

        //获取系统图库的路径
        mPictureAdapter = new GalleryAdapter(getBitmapPath(), resultPath, maxSelectedNumber);
        pictureRecycler.setAdapter(mPictureAdapter);
        mPictureAdapter.setOnSelectListener(this);

        // The label uses the count format only if the result list is non-empty once the adapter
        // has been built; otherwise it keeps the plain completion text.
        if (resultPath != null && resultPath.size() > 0) {
            mFinishView.setText(String.format(SystemUtils.getString(this, R.string.gallery_complete), 0, maxSelectedNumber));
        } else {
            mFinishView.setText(R.string.common_compete);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.btn_topr_txt:
                Intent intent = new Intent();
                // putStringArrayListExtra needs an ArrayList, so the adapter's selection is cast
                // to one; the caller reads it back in onActivityResult.
                intent.putStringArrayListExtra(EXTRA_SELECT_LIST, (ArrayList<String>) mPictureAdapter.getSelectList());
                setResult(DEFAULT_RESULT_CODE, intent);
                finishActivity();
                break;
        }
    }

    @Override
    public void onSelect(View view, int itemSize, int position) {
        // With 2 photos picked and a cap of 3, the label is formatted with 2 and 3; with none
        // picked, it falls back to the plain completion text.
        if (itemSize == 0) {
            mFinishView.setText(R.string.common_compete);
        } else {
            mFinishView.setText(String.format(SystemUtils.getString(this, R.string.gallery_complete), itemSize, maxSelectedNumber));
        }
    }
}
