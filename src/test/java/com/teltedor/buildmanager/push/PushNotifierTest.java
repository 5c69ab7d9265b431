/*
 * Feeds JSON push payloads straight into MyPushIntentService.onMessage, then inspects what the
 * NotificationManager shadow recorded. The first test checks that one message yields one
 * notification on a channel that exists. That notification carries the body's title and text, and
 * its content intent starts StartActivity with the whole raw payload under "push". The second test
 * posts two messages and checks that each recorded notification's intent still carries a payload
 * containing its own title. A later post therefore must not replace the extra held by an earlier
 * pending intent.
 */
package com.teltedor.buildmanager.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() {
        // The payload goes under the "body" extra, which is where onMessage reads it. body.title
        // and body.text are the fields the assertions expect in the notification's extras.
        String message = "{\"msg_id\":\"m1\",\"body\":{\"ticker\":\"新消息\",\"title\":\"工地动态\",\"text\":\"水电阶段已完工\"}}";
        new MyPushIntentService().onMessage(Screens.app(), new Intent().putExtra("body", message));

        NotificationManager manager = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // Both the channel id and the channel itself must be present, so posting has to create the
        // channel before using it.
        assertNotNull("posted on a channel", notification.getChannelId());
        assertNotNull("the channel exists", manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("工地动态", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("水电阶段已完工", notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is the one wrapped by the pending intent, so this checks what a tap on
        // the notification would launch.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(message, opened.getStringExtra("push"));
    }

    @Test
    public void anOlderNotificationOpensWithItsOwnMessage() {
        for (String title : new String[]{"工地动态", "验收提醒"}) {
            // Each title also serves as msg_id, so the two payloads differ in both id and title.
            // Each one contains the title that the final loop looks for.
            String message = "{\"msg_id\":\"" + title + "\",\"body\":{\"title\":\"" + title + "\",\"text\":\"\"}}";
            new MyPushIntentService().onMessage(Screens.app(), new Intent().putExtra("body", message));
        }
        NotificationManager manager = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is checked, so a payload shared between the two would fail on
        // whichever title it does not contain.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String payload = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push");
            assertTrue(payload, payload.contains(notification.extras.getString(Notification.EXTRA_TITLE)));
        }
    }
}
