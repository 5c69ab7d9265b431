/*
 * Lets the user compose a construction record for one project and submit it through the presenter.
 * The user picks a date inside the project's start and end dates, attaches at least 3 and at most
 * 9 photos, enters a remark and chooses construction content. Photos are added in this order:
 * onAdd requests permissions, onSuccessRequestPermission opens a choice dialog, and
 * update(position) chooses the camera (0) or the gallery (any other value). Results return through
 * onTakePhotoSuccess or onActivityResult. The presenter first loads content options into
 * ConstructionContentView, then on commit uploads everything and answers with onSendSuccess or
 * onFailed.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.contract.PhotoUploadContract;
import com.teltedor.buildmanager.model.CalendarDate;
import com.teltedor.buildmanager.model.OptionModel;
import com.teltedor.buildmanager.presenter.PhotoUploadPresenterImpl;
import com.teltedor.buildmanager.view.adapter.PictureAdapter;
import com.teltedor.buildmanager.view.fragment.DateTimePickerDialog;
import com.teltedor.buildmanager.view.widget.ConstructionContentView;
import com.teltedor.buildmanager.view.widget.PictureView;
import com.brasavik.common.callback.IntUpdateListener;
import com.brasavik.common.callback.ObjectCallback;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.PhotoPicker;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.util.permission.PermissionRequest;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.brasavik.common.view.dialog.SelectAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class RecordActivity extends TitleActivity implements View.OnClickListener,
        PhotoUploadContract.PhotoUploadView, PictureAdapter.OnAddListener, IntUpdateListener,
        ObjectCallback, PermissionRequest.PermissionCallback, PhotoPicker.PhotoCallback {

    /**
     * Both dates must be "yyyy-MM-dd" strings, because initData parses them with that pattern to
     * set the range of record dates that callback accepts.
     */
    public static void startMe(Context context, int projectId, String startTime, String endTime) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra(EXTRA_PROJECT_START_DATE, startTime);
        intent.putExtra(EXTRA_PROJECT_END_DATE, endTime);
        context.startActivity(intent);
    }
    //intent参数
    public static final String EXTRA_PROJECT_START_DATE = "start_date";
    public static final String EXTRA_PROJECT_END_DATE = "end_date";
    //分隔符
    private final String DIVIDE = "-";
    //图片最大数量
    private final int MAX_PHOTO_NUMBER = 9;
    //工地id
    private int projectId;
    //time数据
    private long projectStartTime;
    /**
     * Both bounds are timestamps parsed from the intent; callback compares each picked date
     * against them, with both ends allowed.
     */
    private long projectEndTime;
    /**
     * The chosen record date. It starts as today and changes only when callback accepts a date in
     * range. It is handed to the picker as its starting value and sent as its date string on
     * commit.
     */
    private CalendarDate recordDateTime;
    //loading
    private LoadingDialog loadingDialog;
    private PhotoUploadContract.PhotoUploadPresenter mPresenter;
    //组件
    private TextView tvTimeContent;
    private EditText editRemark;
    private ConstructionContentView constructionContentView;
    private PictureView gpPicture;
    private DateTimePickerDialog dateTimePickerDialog;
    /**
     * The camera helper needs every activity result forwarded to it, and it reports back through
     * onTakePhotoSuccess or onTakePhotoFailed.
     */
    private PhotoPicker takePhotoUtil;
    /**
     * Rebuilt on every add tap; onRequestPermissionsResult forwards results to the newest
     * instance.
     */
    private PermissionRequest permissionManager;

    @Override
    protected int setContentView() {
        return R.layout.fm_send_record;
    }

    @Override
    protected void initData() {
        addBackBtn(R.mipmap.icon_back_white, this);
        addTitleName(R.string.send_record_title);
        Intent intent = getIntent();
        // Parsed with the same pattern callback uses, so a picked date and these bounds are
        // compared in the same form.
        projectStartTime = DateUtils.parseDate(intent.getStringExtra(EXTRA_PROJECT_START_DATE),
                "yyyy-MM-dd");
        projectEndTime = DateUtils.parseDate(intent.getStringExtra(EXTRA_PROJECT_END_DATE),
                "yyyy-MM-dd");
        projectId = intent.getIntExtra("project_id", 0);
        //施工内容
        constructionContentView = (ConstructionContentView) findViewById(R.id.gp_content);
        //拍照上传
        gpPicture = (PictureView) findViewById(R.id.gp_pic);
        gpPicture.setOnAddListener(this);
        // Starts with an empty picture list; commit later reads gpPicture.getLists() to enforce
        // the 3-picture minimum.
        gpPicture.setData(new ArrayList<String>(), 0);
        //施工时间
        TextView tvTimeTitle = (TextView) findViewById(R.id.account_tv_title);
        tvTimeContent = (TextView) findViewById(R.id.account_tv_content);
        tvTimeContent.setVisibility(View.VISIBLE);
        tvTimeTitle.setText(SystemUtils.getString(this, R.string.send_record_time));
        // Today's date as a "yyyy-MM-dd" string, used both for the label and, through getDateTime,
        // as the starting CalendarDate.
        String defaultDate = DateUtils.formatDate(DateUtils.getTodayStart(),
                "yyyy-MM-dd");
        recordDateTime = getDateTime(defaultDate);
        tvTimeContent.setText(defaultDate);
        findViewById(R.id.include_build_date).setOnClickListener(this);
        //备注
        editRemark = (EditText) findViewById(R.id.edit_remark);
        //take photo util
        takePhotoUtil = new PhotoPicker(this);
        takePhotoUtil.setCallback(this);
        //提交按钮
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // Created after all views exist, because the loadData result lands in onSuccess, which
        // fills constructionContentView.
        mPresenter = new PhotoUploadPresenterImpl(this, this);
        setPresenterLifecycle(mPresenter);
        mPresenter.loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the camera helper first; gallery results are then handled
        // below by their request code.
        if (this.takePhotoUtil != null) {
            this.takePhotoUtil.onActivityResultWithoutCrop(requestCode, resultCode, data);
        }
        // Pictures are added only when the gallery returns with its expected result code; an empty
        // or missing list is ignored.
        if (requestCode == GalleryActivity.INSPECTION_DESC_REQUEST_CODE && resultCode == GalleryActivity.DEFAULT_RESULT_CODE) {
            //相册选择的图片
            ArrayList<String> lists = data.getStringArrayListExtra(GalleryActivity.EXTRA_SELECT_LIST);
            if (lists != null && lists.size() > 0) {
                gpPicture.addPictureList(lists);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topl_img:
                finishActivity();
                break;
            case R.id.include_build_date:
                // The dialog instance is reused, but its arguments are reset each time so it opens
                // at the currently chosen date.
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog();
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("date_time", recordDateTime);
                dateTimePickerDialog.setArguments(bundle);
                dateTimePickerDialog.setListener(this);
                dateTimePickerDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.btn_commit:
                List<String> lists = this.gpPicture.getLists();
                // Checks run in order: at least 3 pictures, then a non-empty trimmed remark, then
                // at least one content item. The first failure shows its own toast and stops the
                // submit.
                if (lists == null || lists.size() < 3) {
                    //图片验证失败
                    SafeToast.makeText(this, R.string.send_record_picture_num_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                String remark = this.editRemark.getText().toString().trim();
                if (TextUtils.isEmpty(remark)) {
                    //备注验证失败
                    SafeToast.makeText(this, R.string.send_record_remark_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray constructionContentJSONArray = this.constructionContentView.getConstructionContentJSONArray();
                if (constructionContentJSONArray.length() == 0) {
                    //施工内容验证失败
                    SafeToast.makeText(this, R.string.send_record_content_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The content array is sent as its JSON text, and the date as recordDateTime's
                // string.
                mPresenter.uploadPhotos(this.projectId, this.recordDateTime.toDateString(), remark,
                        constructionContentJSONArray.toString(), this.gpPicture.getLists());
                break;
        }
    }


    @Override
    public void callback(Object object) {
        // Objects other than CalendarDate are ignored. A picked date is accepted only if start <=
        // date <= end. For example, a day after the end date parses to a larger timestamp than
        // projectEndTime, so the error toast shows and recordDateTime and the label stay
        // unchanged.
        if (object instanceof CalendarDate) {
            CalendarDate dateTime = (CalendarDate) object;
            long timestamp = DateUtils.parseDate(dateTime.toDateString(), "yyyy-MM-dd");
            if (timestamp > projectEndTime || timestamp < projectStartTime) {
                SafeToast.makeText(this, R.string.send_record_date_error, Toast.LENGTH_SHORT).show();
            } else {
                recordDateTime = dateTime;
                tvTimeContent.setText(dateTime.toDateString());
            }
        }
    }

    @Override
    public void onSuccess(List<OptionModel> data) {
        // Fills the content chooser with the options loaded by loadData.
        constructionContentView.setData(data, 0);
    }

    @Override
    public void onSendSuccess() {
        //发送成功
        SafeToast.makeText(this, R.string.common_success, Toast.LENGTH_SHORT).show();
        finishActivity();
    }

    @Override
    public void showLoadingDialog() {
        // Dismissing first always clears loadingDialog, so a new dialog is built on every call.
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            // Pressing back while loading closes the whole screen.
            loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
                @Override
                public void onBack() {
                    finishActivity();
                }
            });
        }
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tapping add only starts a storage and camera permission request; the picture choice dialog
     * appears from onSuccessRequestPermission once the request succeeds.
     */
    @Override
    public void onAdd(View v) {
        //添加
        this.permissionManager = new PermissionRequest.PermissionRequestBuilder(this).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ).callback(this).build();
    }

    /**
     * Splits a "yyyy-MM-dd" string at its two dashes: the year is the text before the first dash,
     * the month is between the dashes and the day is after the second. Leading zeros parse away,
     * so "07" becomes 7. A string without two dashes, or with non-digits, throws.
     */
    private CalendarDate getDateTime(String date) {
        int firstIndex = date.indexOf(DIVIDE);
        int secondIndex = date.indexOf(DIVIDE, firstIndex + 1);
        int year = Integer.parseInt(date.substring(0, firstIndex));
        int month = Integer.parseInt(date.substring(firstIndex + 1, secondIndex));
        int day = Integer.parseInt(date.substring((secondIndex + 1), date.length()));
        return new CalendarDate(year, month, day);
    }

    @Override
    public void update(int position) {
        // Position 0 takes a photo into a new .jpg named by the current time in the "photo" cache
        // folder; any other position opens the gallery.
        if (position == 0) {
            File file = FileUtils.getCacheFile(this, "photo",
                    System.currentTimeMillis() + ".jpg");
            if (file != null) {
                takePhotoUtil.openCamera(file.getAbsolutePath());
            } else {
                SafeToast.makeText(this,
                        SystemUtils.getString(this, R.string.common_failed),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // 图片选择最大9张
            int maxNumber = this.MAX_PHOTO_NUMBER - this.gpPicture.getLists().size();
            // The gallery is told how many more pictures it may return; with 4 already attached, 9
            // - 4 = 5.
            GalleryActivity.startMe(this, maxNumber);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the request built in onAdd can finish; nothing happens if no request has
        // been made yet.
        if (permissionManager != null) {
            permissionManager.handleResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * At exactly 9 pictures, a toast reports the limit, formatted with MAX_PHOTO_NUMBER. Otherwise
     * the camera-or-gallery choice dialog opens with the photo options array.
     */
    @Override
    public void onSuccessRequestPermission() {
        //添加
        if (this.gpPicture.getLists().size() == this.MAX_PHOTO_NUMBER) {
            //图片数量达到上限
            SafeToast.makeText(this, String.format(Locale.getDefault(),
                    SystemUtils.getString(this, R.string.gallery_max_limit),
                    this.MAX_PHOTO_NUMBER), Toast.LENGTH_SHORT).show();
        } else {
            SelectAlertDialog selectDialog = new SelectAlertDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("select", R.array.dialog_array_photo);
            bundle.putString("title", SystemUtils.getString(this,
                    R.string.select_img_title));
            selectDialog.setArguments(bundle);
            selectDialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onFailedRequestPermission() {

    }

    /**
     * Going to the system settings page also closes this screen, so any unsent input is lost.
     */
    @Override
    public void onJumpSettingPage() {
        this.finishActivity();
    }

    @Override
    public void onTakePhotoSuccess(String filePath) {
        File file = new File(filePath);
        // Only a file that exists is added to the picture list; otherwise a general failure toast
        // is shown.
        if (file != null && file.exists()) {
            gpPicture.addPicture(filePath);
        } else {
            SafeToast.makeText(this, SystemUtils.getString(this, R.string.common_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTakePhotoFailed(String msg) {
        SafeToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
