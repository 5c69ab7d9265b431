/*
 * Drives the owner-facing screens through Robolectric: a click on one screen opens the next, which
 * Screens.next returns, and Screens.await polls until data that loads in the background has
 * appeared before anything is asserted. The invite test reads the QR bitmap back into a link with
 * ZXing. It checks the saved picture through the toast text and checks the WeChat share through
 * the platform's last recorded ShareParams. It then passes the same link to openInWechat so the
 * follow lands in project.followers. The follower tests build that link format themselves, and the
 * last test starts WXEntryActivity with message extras to see which path it takes.
 */
package com.teltedor.buildmanager.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting the owner by QR code, the owners who follow a project, and messages from WeChat. */
@RunWith(RobolectricTestRunner.class)
public class OwnerJobsTest extends SiteJobs {

    /** What a phone's camera reads off the QR code on the screen. */
    private static String scan(ImageView code) throws Exception {
        // The cast assumes the QR view holds a BitmapDrawable; any other drawable type fails the
        // test with a ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // One ARGB int per pixel, row after row, so a 300x300 code needs 90000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed with no gap and match what
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader searches it; if
        // no code is found, decode throws and the test fails with that exception.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Takes any View rather than an Activity, so it serves both decor views and single
     * RecyclerView rows.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteTheOwnerByQrCode() throws Exception {
        detail(NewProjectDetailActivity.class, project.id).findViewById(R.id.ll_invite).performClick();
        final InviteAttentionActivity invite = Screens.next();
        // The QR image is set only after loading, so the test waits for a drawable before reading
        // the name or scanning.
        Screens.await("the QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) invite.findViewById(R.id.img_qr_code)).getDrawable() != null;
            }
        });
        assertEquals("张三的工地", text(invite.getWindow().getDecorView(), R.id.tv_project_name));
        String link = scan((ImageView) invite.findViewById(R.id.img_qr_code));
        // The link must carry the project's own id, because the follow flow below resolves the
        // project from it.
        assertEquals("http://qr.example/wechat/api/userGrantById?id=" + project.id, link);

        invite.findViewById(R.id.btn_save).performClick();
        // The success string is expected to end with a %s placeholder for the file path; with it
        // removed, the toast is this prefix followed by the path.
        final String saved = invite.getString(R.string.invite_attention_save_success).replace("%s", "");
        Screens.await("the saved picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing toast into the text "null", so polling before any
                // toast has appeared does not throw.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved);
            }
        });
        // The part of the toast after the prefix is the saved file's path, and a non-empty file
        // shows the picture was written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(saved.length())).length() > 0);

        // Taken before the click so that assertNotSame proves the click produced a new share, not
        // one left over from earlier.
        Platform.ShareParams before = ShareSDK.getPlatform(Wechat.NAME).getLastShared();
        invite.findViewById(R.id.btn_share).performClick();
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShared();
        assertNotSame(before, shared);
        assertEquals(link, shared.getUrl());
        assertEquals("邀请您关注张三的工地的施工进度", shared.getText());
        assertEquals(invite.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // the owner opens the link in WeChat
        assertTrue(openInWechat(link, "oA1", "李四").contains("关注成功"));
        // The only follower so far sits at index 0 and carries the nickname passed to
        // openInWechat.
        assertEquals("李四", project.followers.get(0).getString("nick_name"));
    }

    @Test
    public void theOwnersFollowingAProject() throws Exception {
        String link = "http://qr.example/wechat/api/userGrantById?id=" + project.id;
        openInWechat(link, "oA1", "李四");
        openInWechat(link, "oB2", "王五");
        // The same open id follows a second time, yet the count below expects 2, so a repeat
        // follow must not add a row.
        openInWechat(link, "oA1", "李四");
        NewProjectDetailActivity detail = detail(NewProjectDetailActivity.class, project.id);
        assertEquals("关注(2)", text(detail.getWindow().getDecorView(), R.id.tv_attention_count));

        detail.findViewById(R.id.ll_attention).performClick();
        final AttentionOwnerActivity owners = Screens.next();
        final RecyclerView rows = (RecyclerView) owners.findViewById(R.id.gp_recycle_view);
        // Rows are bound after an asynchronous load, so the test waits until both child views
        // exist.
        Screens.await("the owners", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        assertEquals("2", text(owners.getWindow().getDecorView(), R.id.tv_attention_count));
        // The owner who followed second is listed first.
        assertEquals("王五", text(rows.getChildAt(0), R.id.tv_name));
        assertEquals("李四", text(rows.getChildAt(1), R.id.tv_name));
        // neither owner gave WeChat a picture: the default head stands in
        assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.round_img_head)).getDrawable());
    }

    @Test
    public void noOwnerFollowsYet() {
        detail(NewProjectDetailActivity.class, project.id).findViewById(R.id.ll_attention).performClick();
        final AttentionOwnerActivity owners = Screens.next();
        Screens.await("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return owners.findViewById(R.id.gp_empty_body).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(owners.getString(R.string.common_default_empty),
                text(owners.findViewById(R.id.gp_empty_body), R.id.tv_content));
        // With no followers, the list gets no adapter at all rather than an empty one.
        assertNull(((RecyclerView) owners.findViewById(R.id.gp_recycle_view)).getAdapter());
    }

    @Test
    public void aMessageFromWechatOpensTheAppOrShowsItsText() {
        // With wx_get_message set and a project reference in wx_ext_info, the entry screen closes
        // and starts StartActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(Screens.app(),
                WXEntryActivity.class).putExtra("wx_ext_info", "project=" + project.id)
                .putExtra("wx_get_message", true)).setup().get();
        assertTrue(entry.isFinishing());
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the second message started.
        Intent launch = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        // Without wx_get_message, the ext info text is shown as a toast and no screen is started.
        entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(Screens.app(), WXEntryActivity.class)
                .putExtra("wx_ext_info", "张三的工地 竣工啦")).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("张三的工地 竣工啦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
    }
}
