/*
 * Tests the settings screen: the cache size row and its confirm dialog, the share panel and how
 * back closes it, and logging out. awaitCacheSize polls the content text of row 0, and
 * answerTheDialog taps that row and presses one button of the dialog it opens. The cache tests
 * therefore see the size only through the screen. Log-out is reached through the mine tab so that
 * a main screen exists to be finished.
 */
package com.teltedor.buildmanager.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountStartActivity;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.util.FileUtils;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainScreens {
    private static SettingActivity openSettings() {
        return Screens.open(new Intent(Screens.app(), SettingActivity.class));
    }

    private static void awaitCacheSize(SettingActivity settings, final String size) {
        final RecyclerView items = (RecyclerView) settings.findViewById(R.id.account_recycler_manage);
        Screens.await("cache size " + size, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row waits until row 0 is laid out before its text is read.
                TextView shown = (TextView) row(items, 0).findViewById(R.id.account_tv_content);
                return size.equals(shown.getText().toString());
            }
        });
    }

    /**
     * Row 0 both shows the size and opens the clear-cache dialog, taken as the latest dialog and
     * required to be showing before a button is pressed.
     */
    private static void answerTheDialog(SettingActivity settings, int button) {
        row((RecyclerView) settings.findViewById(R.id.account_recycler_manage), 0).performClick();
        Screens.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        Screens.idle(100);
    }

    @Test
    public void theCacheSizeShowsAndIsClearedOnlyAfterConfirming() throws Exception {
        // The disk cache dir is emptied and given one 2048-byte file, so the size reads 2.00KB
        // (2048 / 1024).
        File dir = FileUtils.getDiskCacheDir(Screens.app(), null);
        FileUtils.deleteRecursively(dir);// 只有这一个缓存文件
        dir.mkdirs();
        File cached = new File(dir, "glide.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = openSettings();
        awaitCacheSize(settings, "2.00KB");

        // Cancelling keeps the file and the size.
        answerTheDialog(settings, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        awaitCacheSize(settings, "2.00KB");

        answerTheDialog(settings, DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes the file; an empty cache is shown as 0M, in another unit than the
        // non-empty size.
        awaitCacheSize(settings, "0M");
        assertFalse(cached.exists());
    }

    @Test
    public void settingsShareTheAppAndBackClosesThePanelFirst() {
        SettingActivity settings = openSettings();
        RecyclerView items = (RecyclerView) settings.findViewById(R.id.account_recycler_manage);
        // Row 1 opens the share panel; tapping WeChat shares the about-us page, and ShareSDK's
        // last shared URL is checked.
        row(items, 1).performClick();
        Screens.idle(100);
        settings.findViewById(R.id.img_wechat).performClick();
        awaitToast(R.string.share_success);
        assertEquals("http://sharesite.example/wxshare/about_us.html",
                ShareSDK.getPlatform(Wechat.NAME).getLastShared().getUrl());

        // With the panel open again, the first back only closes it, so the WeChat button leaves
        // the view tree and settings stays; the second back finishes it.
        row(items, 1).performClick();
        Screens.idle(100);
        settings.onBackPressed();
        Screens.idle(100);
        assertEquals(null, settings.findViewById(R.id.img_wechat));
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logOutReturnsToTheAccountStartAndClosesTheMainScreen() {
        // Opened from the mine tab so the main activity sits underneath and its finishing can be
        // checked.
        NewMainActivity main = MineTest.openMine();
        MineTest.menu(main, 1);
        SettingActivity settings = Screens.next();
        settings.findViewById(R.id.btn_exit).performClick();

        // Logging out opens the account start screen, ends the session, empties the API token and
        // finishes both settings and the main screen.
        assertEquals(AccountStartActivity.class.getName(), nextScreen());
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", ApiClient.accessToken);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }
}
