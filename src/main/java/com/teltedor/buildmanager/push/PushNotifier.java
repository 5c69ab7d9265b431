/*
 * Turns a raw push payload into a system notification. showNotification parses the payload as JSON
 * into a push message and records a click for it. It then builds a notification whose tap opens
 * StartActivity with the original payload. A payload that fails to parse shows nothing.
 */
package com.teltedor.buildmanager.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.view.StartActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 该类内容: 通知显示工具类
 */

public class PushNotifier {
    private static final String CHANNEL_ID = "push";

    public void showNotification(Context context, String message) {
        // Stays null if parsing throws, which is the case the check below returns on.
        UMessage um = null;
        try {
            um = new UMessage(new JSONObject(message));
            UTrack.getInstance(context).trackMsgClick(um);
        } catch (JSONException e) {
        }
        if (um == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent pushIntent = new Intent(context, StartActivity.class);
        // The tapped notification carries the raw JSON string, not the parsed message, under the
        // "push" key.
        pushIntent.putExtra("push", message);

        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // 每条通知各用一个请求码，点开旧通知时带的仍是它自己的消息
        int id = new Random().nextInt(100) + 1;
        // The id runs from 1 to 100 (nextInt(100) gives 0 to 99, plus one) and is also the
        // notification id below. FLAG_UPDATE_CURRENT lets a pending intent with the same request
        // code take this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 显示通知
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating it again with the same id
            // leaves the existing channel in place.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(um.title)
                .setTicker(um.ticker)
                .setContentText(um.text)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .getNotification();
        // 点击一次后就清除消息
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }
}
