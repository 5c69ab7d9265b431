/*
 * Receives push messages and passes the intent's "body" extra unchanged to PushNotifier, which
 * parses it and shows the notification.
 */
package com.teltedor.buildmanager.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

/**
 * description: 该类内容: 推送消息处理接口
 */

public class MyPushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra("body");

        new PushNotifier().showNotification(context, body);
    }
}
