/*
 * Shows a list of image paths as rows of up to three thumbnails, each with a delete button, plus
 * an add tile when the list is empty or holds fewer than maxNumber paths. The path list is the
 * only state: setting data, adding and deleting each rebuild all rows from it with addPictureView.
 * Tapping a thumbnail opens PictureBrowseActivity, tapping the add tile calls the registered add
 * listener, and the caller then supplies new paths through addPicture or addPictureList.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.PictureBrowseActivity;
import com.teltedor.buildmanager.view.adapter.PictureAdapter;
import com.brasavik.common.glide.GlideHelper;
import com.brasavik.common.view.AbsLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PictureView extends AbsLinearLayout {

    private PictureAdapter.OnAddListener mAddListener;
    private List<String> lists;
    /**
     * Read only when rows are rebuilt, so setMaxNumber takes effect on the next change.
     */
    private int maxNumber = 9;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {

    }

    private void addPictureView() {
        removeAllViews();
        if (lists == null)
            return;
        int size = lists.size();
        // Rows needed, rounded up: 7 paths give 2 + 1 = 3 rows.
        int num = size / 3 + (size % 3 == 0 ? 0 : 1);
        for (int i = 0; i < num; i++) {
            int picturesInRow;
            if (i + 1 < num) {
                picturesInRow = 3;
            } else {
                // The last row holds the remainder, or a full 3 when size divides evenly: 7 paths
                // leave 1 here, 6 leave 3.
                picturesInRow = lists.size() % 3;
                if (picturesInRow == 0) {
                    picturesInRow = 3;
                }
            }

            LinearLayout ll = (LinearLayout) View.inflate(getContext(), R.layout.item_picture_three, null);
            LinearLayout include_pic_1 = (LinearLayout) ll.findViewById(R.id.include_pic_1);
            LinearLayout include_pic_2 = (LinearLayout) ll.findViewById(R.id.include_pic_2);
            LinearLayout include_pic_3 = (LinearLayout) ll.findViewById(R.id.include_pic_3);

            if (picturesInRow >= 1) {
                displayPicture(include_pic_1, lists.get(i * 3), false);
                // A part-filled last row puts the add tile in the next free slot while below the
                // limit: with 7 paths and maxNumber 9, slot 2 of row 3 becomes the add tile.
                if (picturesInRow == 1 && size < maxNumber) {
                    displayPicture(include_pic_2, "", true);
                }
            }
            if (picturesInRow >= 2) {
                displayPicture(include_pic_2, lists.get(i * 3 + 1), false);
                if (picturesInRow == 2 && size < maxNumber) {
                    displayPicture(include_pic_3, "", true);
                }
            }
            if (picturesInRow == 3) {
                displayPicture(include_pic_3, lists.get(i * 3 + 2), false);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 30;
            addView(ll, lp);
        }
        // && binds tighter than ||, so an empty list always gets an add row, and a list of only
        // full rows gets one only below the limit: 6 of 9 adds a third row, 9 of 9 adds none.
        if (lists.size() == 0 || size % 3 == 0 && size < maxNumber) {
            LinearLayout ll = (LinearLayout) View.inflate(getContext(), R.layout.item_picture_three, null);
            LinearLayout include_pic_1 = (LinearLayout) ll.findViewById(R.id.include_pic_1);
            displayPicture(include_pic_1, "", true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 30;
            addView(ll, lp);
        }
    }

    private void displayPicture(LinearLayout include_pic, final String path, boolean isAdd) {
        ImageView img_picture = (ImageView) include_pic.findViewById(R.id.img_picture);
        ImageView img_delete = (ImageView) include_pic.findViewById(R.id.img_delete);
        if (isAdd) {
            img_picture.setImageResource(R.mipmap.picture_icon_add);
            include_pic.findViewById(R.id.tv_add).setVisibility(VISIBLE);
            img_delete.setVisibility(GONE);
            img_picture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mAddListener) {
                        mAddListener.onAdd(v);
                    }
                }
            });
        } else {
            img_delete.setVisibility(VISIBLE);
            // The path goes through GlideHelper.getUrl both for loading here and for the browse
            // screen below.
            GlideHelper.display(
                    Glide.with(mContext).load(GlideHelper.getUrl(path))
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.mipmap.default_img)
                            .error(R.mipmap.default_img)

                    , img_picture);
            include_pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PictureBrowseActivity.startMe(mContext, GlideHelper.getUrl(path));
                }
            });
            img_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is cleared first so a second tap before the rebuild does
                    // nothing; remove drops the first equal path, and rows are rebuilt only if one
                    // was removed.
                    v.setOnClickListener(null);
                    if (lists.remove(path)) {
                        addPictureView();
                    }
                }
            });
        }
    }

    @Override
    protected void onSetData(Object o) {
        // The given list is kept as is, not copied, so adding and deleting here change the
        // caller's list.
        lists = (List<String>) o;
        addPictureView();
    }

    /**
     * Creates the list on first use, so adding works before any data has been set.
     */
    public void addPicture(String path) {
        if (lists == null) {
            lists = new ArrayList<String>();
        }
        lists.add(path);
        addPictureView();
    }

    public void addPictureList(List<String> paths) {
        if (lists == null) {
            lists = new ArrayList<String>();
        }
        lists.addAll(paths);
        addPictureView();
    }

    public List<String> getLists() {
        return lists;
    }

    @Override
    protected void onClose() {

    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setOnAddListener(PictureAdapter.OnAddListener listener) {
        mAddListener = listener;
    }

    public interface OnAddListener {
        void onAdd(View v);
    }
}
