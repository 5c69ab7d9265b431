/*
 * Final step of project creation, where the new project can be shared. onAttach reads a ShareModel
 * and a project id from the host activity's intent, and onInit wires the title-bar text, four
 * share icons and the project-name label to one onClick dispatcher. WeChat, Moments and QQ go
 * through ShareSDK platforms, with parameters built by getShareParams; this fragment is the
 * PlatformActionListener that toasts the outcome. The fourth icon hands title, text and URL to
 * SystemUtils.shareText. onAttach must run before onInit, because onInit reads shareModel.
 */
package com.teltedor.buildmanager.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.view.ProjectLiveActivity;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.framework.TitleBarViews;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 完成创建项目，分享
 */
public class AllCompleteFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {

    /**
     * Code passed to the host's ShortUpdateListener when the title-bar complete text is tapped.
     */
    public static final short WHICH_COMPLETE = 2;

    private ShortUpdateListener listener;

    private ShareModel shareModel;

    private int projectId;

    @Override
    protected int getBody() {
        return R.layout.fm_all_complete;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        // The intent must carry share_model, because onInit and every share path use shareModel
        // without a null check.
        shareModel = intent.getParcelableExtra("share_model");
        // A missing project_id falls back to 0, and that value is passed on unchanged to
        // ProjectLiveActivity.
        projectId = intent.getIntExtra("project_id", 0);
    }

    @Override
    public void onInit() {
        RelativeLayout gpTitle = (RelativeLayout) root.findViewById(R.id.gp_titleview);
        View tvRightTitle = TitleBarViews.addRightText(getActivity(), gpTitle, R.string.common_compete);
        tvRightTitle.setOnClickListener(this);

        root.findViewById(R.id.img_wechat).setOnClickListener(this);
        root.findViewById(R.id.img_friend).setOnClickListener(this);
        root.findViewById(R.id.img_qq).setOnClickListener(this);
        root.findViewById(R.id.img_more).setOnClickListener(this);
        TextView projectName = (TextView) root.findViewById(R.id.tv_project_live);
        projectName.setText(shareModel.getTitle());
        projectName.setOnClickListener(this);

        // Runs during onInit, so ShareSDK is initialised before any share icon can be tapped.
        MobSDK.init(getActivity());
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_wechat:
                calledWechat();
                break;
            case R.id.img_friend:
                calledWechatFriend();
                break;
            case R.id.img_qq:
                calledQQ();
                break;
            case R.id.img_more:
                SystemUtils.shareText(getActivity(), shareModel.getTitle(), shareModel.getText(), shareModel.getUrl());
                break;
            // setUIListener must have been called before this tap, because listener is used
            // without a check.
            case R.id.btn_topr_txt:
                listener.update(WHICH_COMPLETE);
                break;
            case R.id.tv_project_live:
                ProjectLiveActivity.startMe(getActivity(), projectId, shareModel);
                break;
        }
    }

    @Override
    public void setUIListener(ShortUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the platform by name, registers this fragment for its result and sends the filled
     * params. calledWechatFriend and calledQQ repeat the same three steps for their platforms.
     */
    private void calledWechat() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);// 设置分享事件回调
        wechat.share(getShareParams(new Platform.ShareParams()));
    }

    /**
     * 微信朋友圈的点击分享
     */
    private void calledWechatFriend() {
        Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatmoments.setPlatformActionListener(this);  // 设置分享事件回调
        wechatmoments.share(getShareParams(new Platform.ShareParams()));
    }

    /**
     * qq分享
     */
    private void calledQQ() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);  // 设置分享事件回调
        qq.share(getShareParams(new Platform.ShareParams()));
    }

    /**
     * Fills the given params from shareModel as a webpage share with title, URL, text and a
     * bitmap, and returns the same object.
     */
    private Platform.ShareParams getShareParams(Platform.ShareParams sp) {
        sp.setTitle(shareModel.getTitle());
        sp.setUrl(shareModel.getUrl());
        sp.setText(shareModel.getText());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // An image resource of 0 is replaced by the launcher icon and written back into
        // shareModel, so later shares skip this branch.
        if (shareModel.getImageRes() == 0) {
            shareModel.setImageRes(R.mipmap.ic_launcher);
        }
        // The bitmap is decoded again on every share call; nothing is cached.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), shareModel.getImageRes());
        sp.setImageData(bitmap);
        return sp;
    }

    /**
     * 分享监听
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // onComplete, onError and onCancel differ only in the string resource shown in the toast.
        SafeToast.makeText(getActivity(), SystemUtils.getString(getContext(), R.string.share_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        SafeToast.makeText(getActivity(), SystemUtils.getString(getContext(), R.string.share_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        SafeToast.makeText(getActivity(), SystemUtils.getString(getContext(), R.string.share_cancel), Toast.LENGTH_SHORT).show();
    }
}
