/*
 * Robolectric tests of the start flow. The StartActivity splash, once storage permissions are
 * granted, hands over after a delay to AccountStartActivity. When the permissions are refused or
 * the request is interrupted, it finishes without opening app screens. The tests also cover the
 * account start screen's buttons and the account router links. Screens turns started intents into
 * live activities, and taking an intent with next or getNextStartedActivity removes it from the
 * queue, so each assertion sees only what the preceding step started.
 */
package com.teltedor.buildmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.view.AccountStartActivity;
import com.brasavik.account.view.LoginActivity;
import com.brasavik.account.view.RegisterActivity;
import com.brasavik.account.view.UserAgreementActivity;
import com.teltedor.buildmanager.view.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The storage pair the splash asks for. Each test grants or denies it before the splash is
     * built.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Checks the splash timing. After 1000 ms of looper time nothing has started; after 1600 ms in
     * total the splash is finishing. The hand-off therefore falls in that window, and the screen
     * it started is opened and returned.
     */
    private AccountStartActivity accountStart() {
        shadowOf(Screens.app()).grantPermissions(STORAGE);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screens.idle(1000);
        assertNull("the splash waits before leaving", shadowOf(Screens.app()).peekNextStartedActivity());
        Screens.idle(600);
        assertTrue(splash.isFinishing());
        return Screens.next();
    }

    @Test
    public void firstStartOpensTheAccountStartScreen() {
        assertEquals(AccountStartActivity.class, accountStart().getClass());
    }

    @Test
    public void refusedStoragePermissionExitsTheApp() {
        // With the permissions denied, the splash requests them. The test answers with -1
        // (PackageManager.PERMISSION_DENIED) for both, as a user refusal would.
        shadowOf(Screens.app()).denyPermissions(STORAGE);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[]{-1, -1});
        // Drains every started intent. String.valueOf turns a missing data URI into "null", so
        // intents without data pass and only router links fail.
        Screens.idle(2000);
        assertTrue(splash.isFinishing());
        while (shadowOf(Screens.app()).peekNextStartedActivity() != null) {
            assertTrue("no app screen opens",
                    !String.valueOf(shadowOf(Screens.app()).getNextStartedActivity().getData()).startsWith("router:"));
        }
    }

    @Test
    public void anInterruptedPermissionRequestOpensNoSettingsPage() {
        // Empty permission and result arrays stand for a request that ended without an answer. The
        // splash must still finish, and none of the intents it starts may be the app-details
        // settings page.
        shadowOf(Screens.app()).denyPermissions(STORAGE);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0],
                new int[0]);
        assertTrue(splash.isFinishing());
        Intent next;
        while ((next = shadowOf(Screens.app()).getNextStartedActivity()) != null) {
            assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        }
    }

    @Test
    public void registerNeedsTheAgreementTicked() {
        // Register without the agreement ticked must show the not-agreed toast and start nothing.
        // Once the checkbox is ticked, the same click opens RegisterActivity.
        AccountStartActivity start = accountStart();
        start.findViewById(R.id.account_btn_register).performClick();
        assertEquals(start.getString(R.string.account_verify_not_agree), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Screens.app()).peekNextStartedActivity());

        ((CheckBox) start.findViewById(R.id.account_cb_agree)).setChecked(true);
        start.findViewById(R.id.account_btn_register).performClick();
        assertEquals(RegisterActivity.class, Screens.next().getClass());
    }

    @Test
    public void loginAndAgreementOpenTheirScreens() {
        // Screens.next consumes the login intent, so the second check sees only the one started by
        // the agreement link.
        AccountStartActivity start = accountStart();
        start.findViewById(R.id.account_btn_login).performClick();
        assertEquals(LoginActivity.class, Screens.next().getClass());
        start.findViewById(R.id.account_tv_agreement).performClick();
        assertEquals(UserAgreementActivity.class, Screens.next().getClass());
    }

    @Test
    public void everyAccountScreenOpensAtItsRouterLink() {
        // Ten account paths are resolved through the manifest's intent filters by Screens.open.
        // Each screen must still be open after setup.
        String[] paths = {"start", "login", "register", "forget_password", "verify_image", "verify_code",
                "set_password", "agreement", "account_manage", "introduction"};
        for (String path : paths) {
            Intent intent = new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.brasavik.account", path));
            Activity screen = Screens.open(intent);
            assertFalse(path, screen.isFinishing());
        }
    }
}
