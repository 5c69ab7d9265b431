// Stand-in for ShareSDK's WeChat helpers (not served by any registry): only the members this app calls.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This stub reads WeChat's message from intent extras, whereas ShareSDK receives it from the
 * WeChat app.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String extInfo = intent == null ? null : intent.getStringExtra("wx_ext_info");
        if (extInfo == null) {
            finish();
            return;
        }
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.extInfo = extInfo;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = obj;
        if (intent.getBooleanExtra("wx_get_message", false)) {
            onGetMessageFromWXReq(msg);
        } else {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
