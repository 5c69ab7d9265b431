/*
 * Shows the confirmation screen after a project is created and offers three actions. Done and
 * view-details report codes 5 and 6 to the host listener. WeChat share renders the project's city,
 * address, creation time and owner phone into an off-screen layout, turns it into a bitmap and
 * sends it through ShareSDK as an image. The project comes from the arguments Bundle, and the
 * share result is reported back as a toast.
 */
package com.teltedor.buildmanager.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.model.ProjectInfo;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.DateUtils;
import com.brasavik.common.util.ImageUtils;
import com.brasavik.common.util.ScreenUtil;
import com.brasavik.common.util.SystemUtils;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * Description 项目新建信息成功后提示页面的Fragment
 */
public class CreateProjectSuccessFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {
    /**
     * Bundle key under which the caller must put the created ProjectInfo before setArguments runs.
     */
    public static final String EXTRA_INFO = "info";
    private Button btnLookDetail;
    private ShortUpdateListener listener;//对外的接口回调
    private ProjectInfo createProjectModel;//创建的ProjectModel
    private long createTime;//项目的创建时间

    @Override
    protected int getBody() {
        return R.layout.fm_add_project_success;
    }

    @Override
    public void onClose() {
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The creation time shown in the share image is taken here, when the arguments are set,
        // not when the share is tapped.
        createProjectModel = args.getParcelable(EXTRA_INFO);
        createTime=System.currentTimeMillis();
    }

    @Override
    public void onInit() {
        // This fragment extends BaseFragment, so it looks up its own title bar container in the
        // inflated layout.
        RelativeLayout gpTitle = (RelativeLayout) root.findViewById(R.id.gp_titleview);
        TitleBarViews.setTitleText(getActivity(), gpTitle, R.string.add_project_title);
        TextView tvRightTitle = (TextView) TitleBarViews.addRightText(getActivity(), gpTitle, R.string.common_compete);
        tvRightTitle.setOnClickListener(this);
        //设置分享微信
        root.findViewById(R.id.tv_weixin_share).setOnClickListener(this);

        btnLookDetail = (Button) root.findViewById(R.id.btn_look_detail);
        btnLookDetail.setVisibility(View.VISIBLE);
        TitleBarViews.setBackgroundColor(btnLookDetail, SystemUtils.getColor(getActivity(), R.color.gen_bg_title));
        TitleBarViews.setCornerRadius(btnLookDetail, 16.0F);
        TitleBarViews.setBorder(btnLookDetail, 0.0F, SystemUtils.getColor(getActivity(), R.color.gen_bg_title));
        btnLookDetail.setOnClickListener(this);

        // ShareSDK is initialised here, so the WeChat share in onClick relies on onInit having
        // already run.
        MobSDK.init(getContext());//分享sdk初始化
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topr_txt:
                listener.update((short) 5);//点击完成
                break;
            case R.id.btn_look_detail:
                //查看详情点击
                listener.update((short) 6);
                break;
            case R.id.tv_weixin_share:
                //把项目信息绘制成图片后分享到微信
                View shareView = View.inflate(getContext(), R.layout.view_weixin_kuaizhao, null);
                TextView tvAddress = (TextView) shareView.findViewById(R.id.tv_address);
                TextView tvTime = (TextView) shareView.findViewById(R.id.tv_time);
                TextView tvPhone = (TextView) shareView.findViewById(R.id.tv_phone);
                tvAddress.setText(createProjectModel.getCityName() + "  " + createProjectModel.getDetailAddress());
                tvTime.setText("创建时间：" + DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm"));
                tvPhone.setText("业主电话：" + createProjectModel.getPhone());

                // EXACTLY specs force the snapshot to the full screen width and height, so the
                // bitmap has screen dimensions whatever the layout requests.
                shareView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
                Bitmap imageBitmap= ImageUtils.getViewBitmap(shareView);

                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                // This fragment receives the share outcome through onComplete, onError or
                // onCancel.
                weChat.setPlatformActionListener(this); // 设置分享事件回调
                // 执行图片分享
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                sp.setImageData(imageBitmap);
                weChat.share(sp);
                break;
        }
    }

    /**
     * Each share callback shows only a toast and does not touch the screen's state.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        SafeToast.makeText(getContext(),SystemUtils.getString(getContext(),R.string.share_success),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SafeToast.makeText(getContext(),SystemUtils.getString(getContext(),R.string.share_failed),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        SafeToast.makeText(getContext(),SystemUtils.getString(getContext(),R.string.share_cancel),Toast.LENGTH_SHORT).show();
    }
}
