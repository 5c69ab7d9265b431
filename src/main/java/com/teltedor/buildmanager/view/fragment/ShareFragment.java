/*
 * A share panel fragment that reads a ShareModel from its arguments. On a tap it either shares the
 * model as a web page through the Wechat, WechatMoments or QQ platform, or passes its title, text
 * and URL to SystemUtils.shareText. The fragment is its own listener for taps and for platform
 * results: a success toasts and closes the panel, while an error or a cancel only toasts. The
 * panel removes itself with a fragment transaction when the back key, a tap on the root view or a
 * successful share closes it.
 */
package com.teltedor.buildmanager.view.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.entity.ShareModel;
import com.brasavik.common.callback.ShortUpdateListener;
import com.brasavik.common.framework.BaseFragment;
import com.brasavik.common.toast.SafeToast;
import com.brasavik.common.util.SystemUtils;
import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 分享面板：微信、朋友圈、QQ、更多；返回键先关闭面板
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {

    /**
     * Filled from the arguments; every share action reads it.
     */
    private ShareModel shareModel;

    @Override
    protected int getBody() {
        return R.layout.fm_share;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The model is read under the key share_model as soon as arguments are set, so it is
        // available before onInit runs.
        shareModel = args.getParcelable("share_model");
    }

    @Override
    public void onInit() {
        root.setOnClickListener(this);
        root.findViewById(R.id.img_wechat).setOnClickListener(this);
        root.findViewById(R.id.img_friend).setOnClickListener(this);
        root.findViewById(R.id.img_qq).setOnClickListener(this);
        root.findViewById(R.id.img_more).setOnClickListener(this);
        // The SDK is initialised when the panel is set up, before any platform can be picked.
        MobSDK.init(getActivity());
    }

    /**
     * While the panel is attached and not already leaving, a back press closes it and returns
     * false. Once removal has started it returns true, which also avoids issuing a second remove
     * transaction.
     */
    @Override
    public boolean canBack() {
        if (isAdded() && !isRemoving()) {
            close();
            return false;
        }
        return true;
    }

    private void close() {
        // commitAllowingStateLoss lets the panel close even when a share result comes back after
        // the host has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_wechat:
                share(Wechat.NAME);
                break;
            case R.id.img_friend:
                share(WechatMoments.NAME);
                break;
            case R.id.img_qq:
                share(QQ.NAME);
                break;
            case R.id.img_more:
                SystemUtils.shareText(getActivity(), shareModel.getTitle(), shareModel.getText(), shareModel.getUrl());
                break;
            default:// 点击面板外
                close();
                break;
        }
    }

    private void share(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareModel.getTitle());
        sp.setUrl(shareModel.getUrl());
        sp.setText(shareModel.getText());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        // An image resource of 0 means none was given, so the launcher icon is used as the preview
        // picture.
        int image = shareModel.getImageRes() == 0 ? R.mipmap.ic_launcher : shareModel.getImageRes();
        sp.setImageData(BitmapFactory.decodeResource(getResources(), image));
        // The outcome arrives through onComplete, onError or onCancel, because this fragment was
        // set as the platform's action listener.
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // Only a successful share closes the panel; after an error or a cancel it stays open for
        // another try.
        SafeToast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
        close();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        SafeToast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        SafeToast.makeText(getActivity(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty: the panel reports nothing to a listener.
     */
    @Override
    public void setUIListener(ShortUpdateListener listener) {
    }

    @Override
    public void onClose() {
    }
}
