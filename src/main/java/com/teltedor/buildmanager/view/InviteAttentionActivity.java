/*
 * Shows a QR code for a project's invite link and lets the user save the share area as an image or
 * share the link to WeChat through ShareSDK. startMe passes the project id and site name. initData
 * builds the link from the project id, renders the QR code with the app icon as logo on an io
 * thread behind a loading dialog, and initializes MobSDK. Saving snapshots the llShare layout into
 * a cache file off the main thread. Sharing attaches a copy of the QR image view's drawing cache.
 * ShareSDK reports the share outcome through the PlatformActionListener callbacks, each of which
 * shows a toast.
 */
package com.teltedor.buildmanager.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.teltedor.buildmanager.R;
import com.brasavik.common.framework.TitleActivity;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.FileUtils;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.QrCodeUtils;
import com.brasavik.common.util.SystemUtils;
import com.brasavik.common.view.dialog.LoadingDialog;
import com.mob.MobSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

/**
 * 邀请关注
 */
public class InviteAttentionActivity extends TitleActivity implements View.OnClickListener, PlatformActionListener {
  /**
   * The project id uses the literal key "project_id" in both startMe and initData, so the two
   * literals have to stay identical.
   */
  public static final String EXTRA_SITE_NAME = "site_name";
  /**
   * Defaults to 0 when the extra is missing, and the link then ends in id=0.
   */
  private int projectId;
  private ImageView imgQRCode;
  /**
   * The same link is both the QR content and the URL of the shared webpage.
   */
  private String urlQRCode;
  private String siteName;
  /**
   * Holds at most one dialog, because showDialog dismisses any existing one before creating the
   * next.
   */
  private LoadingDialog loadingDialog;
  private LinearLayout llShare;

  public static void startMe(Context context, String siteName, int projectId) {
    Intent intent = new Intent(context, InviteAttentionActivity.class);
    intent.putExtra("project_id", projectId);
    intent.putExtra(EXTRA_SITE_NAME, siteName);
    context.startActivity(intent);
  }

  /**
   * 取消加载提示框
   */
  public void dismissDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      // Clearing the field makes repeat calls do nothing and lets showDialog start fresh.
      loadingDialog = null;
    }
  }

  @Override
  protected void initData() {
    addBackBtn(R.mipmap.icon_back_white, this);
    addTitleName(R.string.invite_attention_title);

    Intent intent = getIntent();
    siteName = intent.getStringExtra(EXTRA_SITE_NAME);
    projectId = intent.getIntExtra("project_id", 0);
    TextView tvProjectName = (TextView) findViewById(R.id.tv_project_name);
    // Shows an empty label when the site name is null or empty.
    tvProjectName.setText(TextUtils.isEmpty(siteName) ? "" : siteName);

    imgQRCode = (ImageView) findViewById(R.id.img_qr_code);
    llShare = (LinearLayout) findViewById(R.id.ll_share);

    findViewById(R.id.btn_save).setOnClickListener(this);
    findViewById(R.id.btn_share).setOnClickListener(this);

    // Only the project id varies; for example, project 57 gives a link ending in ?id=57.
    urlQRCode = "http://qr.example/wechat/api/userGrantById?id=" + projectId;
    // Pixel size taken from a dimension resource and handed to the QR generator.
    int qrSize = getResources().getDimensionPixelSize(R.dimen.qr_code_width);
    generateQRCode(urlQRCode, qrSize);

    //初始化分享SDK配置
    MobSDK.init(this);
  }

  @Override
  public void onCancel(Platform platform, int i) {
    SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_cancel), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_topl_img:
        finishActivity();
        break;
      case R.id.btn_save:
        saveBitmap();
        break;
      case R.id.btn_share:
        // 微信分享
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // The listener is set again on every tap, so results always come back to this activity.
        wechat.setPlatformActionListener(this); // 设置分享事件回调
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE); // 网页分享
        shareParams.setTitle(SystemUtils.getString(this, R.string.invite_attention_share_title));
        // The QR link is shared as a webpage, and the share text is the format string filled with
        // the site name.
        shareParams.setUrl(urlQRCode);
        String shareText = SystemUtils.getString(this, R.string.invite_attention_share_text);
        shareParams.setText(String.format(shareText, siteName));
        // Caching is switched on just long enough to read the view's bitmap. Disabling it releases
        // that bitmap, so it is copied before then.
        imgQRCode.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imgQRCode.getDrawingCache());
        imgQRCode.setDrawingCacheEnabled(false);
        shareParams.setImageData(bitmap);
        wechat.share(shareParams);
        break;
    }
  }

  @Override
  public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_success), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onError(Platform platform, int i, Throwable throwable) {
    SafeToast.makeText(this, SystemUtils.getString(this, R.string.share_failed), Toast.LENGTH_SHORT).show();
  }

  /**
   * 把分享区域的截图保存为图片文件
   */
  public void saveBitmap() {
    // The emitted 1 is ignored and only starts the chain so the file work runs on an io thread.
    Observable.just(1)
        .map(new Function<Integer, File>() {
          @Override
          public File apply(Integer integer) {
            // Named after the current time in milliseconds. The snapshot is written only when
            // exists() is true for the returned file.
            File destFile = FileUtils.getCacheFile(InviteAttentionActivity.this, "QR_CODE", System.currentTimeMillis() + ".jpg");
            if (destFile.exists()) {
              // Captures the whole share layout, not just the QR image.
              Bitmap b = ImageUtils.getViewBitmap(llShare);
              if (b != null) {
                return ImageUtils.saveBitmap(destFile.getPath(), b, 1024L);
              } else {
                // A null returned from map makes RxJava 2 signal an error, so this case and the
                // one below end in the error consumer's save-error toast.
                return null;
              }
            } else {
              return null;
            }

          }
        })
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<File>() {
          @Override
          public void accept(File file) {
            // Success also requires a non-empty file; a zero-length file shows the save-error
            // toast.
            if (file != null && file.exists() && file.length() != 0) {
              // The success message includes the saved file's absolute path.
              String msg = String.format(SystemUtils.getString(InviteAttentionActivity.this, R.string.invite_attention_save_success), file.getAbsolutePath());
              SafeToast.makeText(InviteAttentionActivity.this, msg, Toast.LENGTH_LONG).show();
            } else {
              SafeToast.makeText(InviteAttentionActivity.this, R.string.invite_attention_save_error, Toast.LENGTH_SHORT).show();
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            SafeToast.makeText(InviteAttentionActivity.this, R.string.invite_attention_save_error, Toast.LENGTH_SHORT).show();
          }
        });
  }

  @Override
  protected int setContentView() {
    return R.layout.act_invite_attention;
  }

  /**
   * 生成二维码
   */
  private void generateQRCode(String url, final int size) {
    // Both the success and error consumers dismiss this dialog.
    showDialog();
    Observable.just(url)
        .map(new Function<String, Bitmap>() {
          @Override
          public Bitmap apply(String url) {
            //二维码内容, 图片尺寸, 二维码logo
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            return QrCodeUtils.createQrCodeWithLogo(url, size, logo);
          }
        })
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Bitmap>() {
          @Override
          public void accept(Bitmap bitmap) {
            dismissDialog();
            imgQRCode.setImageBitmap(bitmap);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            dismissDialog();
            SafeToast.makeText(InviteAttentionActivity.this, R.string.invite_attention_generate_error, Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * 显示加载进度提示框
   */
  public void showDialog() {
    // Dismisses any earlier dialog first so two never stack. Back on the new dialog closes the
    // activity.
    dismissDialog();
    loadingDialog = new LoadingDialog();
    loadingDialog.setOnBackListener(new LoadingDialog.OnBackListener() {
      @Override
      public void onBack() {
        finishActivity();
      }
    });
    loadingDialog.show(getSupportFragmentManager(), null);
  }
}
