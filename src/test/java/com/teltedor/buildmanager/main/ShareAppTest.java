/*
 * Drives the share panel on the Mine screen under Robolectric: each test opens it through
 * MineTest.menu, then checks what a share button or the back key does to it. The panel's state is
 * read from the child count of the gp_share container, so one child means open and zero means
 * closed. The first test reads each platform's last recorded ShareParams for title, summary and
 * link. The second test checks that back first closes the panel, and only a second press shows the
 * exit toast while the activity stays open.
 */
package com.teltedor.buildmanager.main;

import android.view.ViewGroup;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ShareAppTest extends MainScreens {
    private static int panels(NewMainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.gp_share)).getChildCount();
    }

    /**
     * Menu entry 2 opens the panel. The 100 ms idle lets the panel attach before the test requires
     * exactly one child.
     */
    private static void openPanel(NewMainActivity main) {
        MineTest.menu(main, 2);
        Screens.idle(100);
        assertEquals(1, panels(main));
    }

    @Test
    public void theAppIsSharedToWeChatMomentsAndQq() {
        NewMainActivity main = MineTest.openMine();
        int[] buttons = {R.id.img_wechat, R.id.img_friend, R.id.img_qq};
        // Index-aligned with buttons: img_wechat maps to Wechat, img_friend to WechatMoments and
        // img_qq to QQ, so each click is checked against its own platform.
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME};
        for (int i = 0; i < buttons.length; i++) {
            openPanel(main);
            // Cleared so the toast wait and later checks only see toasts raised by this click.
            ShadowToast.reset();
            main.findViewById(buttons[i]).performClick();
            awaitToast(R.string.share_success);
            Screens.idle(100);
            assertEquals("the panel closes", 0, panels(main));

            Platform.ShareParams shared = ShareSDK.getPlatform(platforms[i]).getLastShared();
            assertEquals(main.getString(R.string.share_title), shared.getTitle());
            assertEquals(main.getString(R.string.share_summary), shared.getText());
            assertEquals("http://app.example/wxshare/about_us.html", shared.getUrl());
        }
    }

    @Test
    public void backClosesTheSharePanelBeforeWarningOfTheExit() {
        NewMainActivity main = MineTest.openMine();
        openPanel(main);
        ShadowToast.reset();

        main.onBackPressed();
        Screens.idle(100);
        assertEquals(0, panels(main));
        // A null latest toast proves the first back press only closed the panel and raised no exit
        // warning.
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
