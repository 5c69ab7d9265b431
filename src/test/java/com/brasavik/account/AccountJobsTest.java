/*
 * Robolectric tests that walk through the account screens the way a user would, against a
 * StandInServer that is started before each test and stopped after it. Screens are opened through
 * router URIs, fields are filled and buttons clicked directly, and asynchronous results such as
 * toasts, snackbars and the next screen are awaited by polling with Screens.await. The server's
 * accounts store seeds users and issues captchas, and its log holds each SMS text, which the tests
 * read to finish registration and password reset. The tests cover login, registration, a taken
 * number, password reset, nickname and avatar changes, reply parsing and logout.
 */
package com.brasavik.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.account.remote.response.AvatarUrlResponse;
import com.brasavik.account.session.UserSession;
import com.brasavik.account.view.AccountManageActivity;
import com.brasavik.account.view.AccountStartActivity;
import com.brasavik.account.view.ForgetPasswordActivity;
import com.brasavik.account.view.LoginActivity;
import com.brasavik.account.view.RegisterActivity;
import com.brasavik.account.view.SetPasswordActivity;
import com.brasavik.account.view.VerifyCodeActivity;
import com.brasavik.account.view.VerifyImageActivity;
import com.brasavik.common.net.ApiClient;
import com.brasavik.common.session.TokenStore;
import com.teltedor.buildmanager.Screens;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from a fresh server, so users added in one test are not visible in another.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Data string of the intent a successful login must start; awaitMain matches the next started
     * activity against it.
     */
    private static final String MAIN = "router://com.teltedor.buildmanager:8080/main";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The result is cast to whatever activity type the caller assigns it to, so opening the wrong
     * screen fails with a ClassCastException at the call site.
     */
    private static <T extends Activity> T open(String path) {
        return Screens.open(new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.brasavik.account", path)));
    }

    /**
     * Polls until the snackbar's text view exists and shows the given string resource; a snackbar
     * with any other text keeps the wait going.
     */
    private static void awaitSnackbar(final Activity screen, final int message) {
        Screens.await("the snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = (TextView) screen.findViewById(R.id.snackbar_text);
                return text != null && screen.getString(message).equals(text.getText().toString());
            }
        });
    }

    /**
     * setText changes the field directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Does not wait for the server. Callers await a toast or the main screen, and use the returned
     * screen to check whether it finishes.
     */
    private static LoginActivity logIn(String username, String password) {
        LoginActivity login = open("login");
        type(login, R.id.account_edit_username, username);
        type(login, R.id.account_edit_password, password);
        login.findViewById(R.id.account_btn_login).performClick();
        return login;
    }

    private static void awaitMain() {
        Screens.await("the main screen's link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each poll consumes one
                // started activity until one carries MAIN.
                Intent next = shadowOf(Screens.app()).getNextStartedActivity();
                return next != null && MAIN.equals(next.getDataString());
            }
        });
    }

    /** Captcha → SMS code → password, as the user goes through the three screens. */
    private void verifyAndSetPassword(String phone, String password) {
        final VerifyImageActivity image = Screens.awaitNext();
        Screens.await("the captcha picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) image.findViewById(R.id.account_img_verify)).getDrawable() != null;
            }
        });
        // The captcha the server last issued. Adding "1" gives an answer that differs from it,
        // which must bring an error toast and a new captcha before the right answer is typed.
        final String shown = server.accounts().lastCaptcha();
        type(image, R.id.account_edit_verify_code, shown + "1");
        image.findViewById(R.id.account_confirm).performClick();
        Screens.awaitToast("图片验证码错误");
        Screens.await("a new captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts().lastCaptcha() != shown;
            }
        });
        type(image, R.id.account_edit_verify_code, server.accounts().lastCaptcha());
        image.findViewById(R.id.account_confirm).performClick();

        VerifyCodeActivity code = Screens.awaitNext();
        // The last log line must be the SMS to this phone, and its last six characters are taken
        // as the code, so a line ending in ": 123456" yields 123456.
        List<String> log = server.log();
        String sms = log.get(log.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to " + phone + ": "));
        type(code, R.id.account_edit_code, sms.substring(sms.length() - 6));
        code.findViewById(R.id.account_btn_next).performClick();

        SetPasswordActivity set = Screens.awaitNext();
        type(set, R.id.account_edit_password, password);
        set.findViewById(R.id.account_btn_commit).performClick();
        // Setting the password ends the flow on the login screen, where the callers then log in.
        assertEquals(LoginActivity.class, Screens.awaitNext().getClass());
    }

    @Test
    public void logIn() {
        server.accounts().addUser("13800138000", "secret1");
        LoginActivity login = open("login");
        type(login, R.id.account_edit_username, "13800138000");
        login.findViewById(R.id.account_btn_login).performClick();
        // An empty password is rejected before any request is sent, so the toast can be read at
        // once instead of awaited.
        assertEquals(login.getString(R.string.account_login_password_empty), ShadowToast.getTextOfLatestToast());

        logIn("13800138000", "wrong");
        Screens.awaitToast("用户名或密码错误");
        // A rejected password must leave no session behind.
        assertFalse(UserSession.isLoggedIn());

        login = logIn("13800138000", "secret1");
        awaitMain();
        // awaitMain proves the main screen was started, and the login screen must also be
        // finishing.
        assertTrue("back from the main screen must not return to the login form", login.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("13800138000", UserSession.currentUser.getUserName());
    }

    @Test
    public void register() {
        AccountStartActivity start = open("start");
        ((CheckBox) start.findViewById(R.id.account_cb_agree)).setChecked(true);
        start.findViewById(R.id.account_btn_register).performClick();
        RegisterActivity register = Screens.next();
        // A ten-digit number is rejected on the device with a toast; the eleven-digit number below
        // goes on to the captcha screens.
        type(register, R.id.account_edit_username, "1390013900");
        register.findViewById(R.id.account_btn_register).performClick();
        assertEquals(register.getString(R.string.account_login_username_error), ShadowToast.getTextOfLatestToast());

        type(register, R.id.account_edit_username, "13900139000");
        register.findViewById(R.id.account_btn_register).performClick();
        verifyAndSetPassword("13900139000", "newpass1");

        logIn("13900139000", "newpass1");
        awaitMain();
    }

    @Test
    public void takenNumberOffersToLogIn() {
        server.accounts().addUser("13900139001", "secret1");
        RegisterActivity register = open("register");
        type(register, R.id.account_edit_username, "13900139001");
        register.findViewById(R.id.account_btn_register).performClick();
        // A number that already has an account shows the exist snackbar on the register screen.
        awaitSnackbar(register, R.string.account_username_exist);
    }

    @Test
    public void resetForgottenPassword() {
        server.accounts().addUser("13700137000", "oldpass1");
        ForgetPasswordActivity forget = open("forget_password");
        // This number was never added, so the not-exist snackbar appears and the reset stays on
        // this screen.
        type(forget, R.id.account_edit_username, "13600136000");
        forget.findViewById(R.id.account_btn_next).performClick();
        awaitSnackbar(forget, R.string.account_username_not_exist);

        type(forget, R.id.account_edit_username, "13700137000");
        forget.findViewById(R.id.account_btn_next).performClick();
        verifyAndSetPassword("13700137000", "newpass2");

        // After the reset the old password must fail and the new one must work.
        logIn("13700137000", "oldpass1");
        Screens.awaitToast("用户名或密码错误");
        logIn("13700137000", "newpass2");
        awaitMain();
    }

    /**
     * Adds a user and logs in, then opens account management and idles so its list is bound before
     * any row is clicked.
     */
    private AccountManageActivity profile(String phone) {
        server.accounts().addUser(phone, "secret1");
        logIn(phone, "secret1");
        awaitMain();
        AccountManageActivity manage = open("account_manage");
        Screens.idle(100);
        return manage;
    }

    private static void clickRow(AccountManageActivity manage, int position) {
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.account_recycler_manage);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet, so the
        // row must be on screen after the earlier idle.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle(100);
    }

    private static AlertDialog dialog(AccountManageActivity manage) {
        List<android.support.v4.app.Fragment> fragments = manage.getSupportFragmentManager().getFragments();
        // The dialog is taken from the last fragment in the manager, which must be the
        // DialogFragment that the row click just added.
        return (AlertDialog) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }

    @Test
    public void changeNickname() {
        AccountManageActivity manage = profile("13500135000");
        // Row 1 opens the nickname dialog. Confirming it empty gives a toast, and a non-empty name
        // must reach both the server's stored first name and the session's user name.
        clickRow(manage, 1);
        AlertDialog edit = dialog(manage);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitToast(manage.getString(R.string.account_manage_nick_name_empty));

        clickRow(manage, 1);
        edit = dialog(manage);
        Screens.find(edit.getWindow().getDecorView(), EditText.class).setText("王工");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitToast(manage.getString(R.string.account_manage_update_success));
        assertEquals("王工", server.accounts().user("13500135000").firstname);
        assertEquals("王工", UserSession.currentUser.getUserName());
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        // Grants camera and storage permissions, then registers DeviceMedia under the media store
        // authority so the app's insert for the crop output lands in DeviceMedia.inserted.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        AccountManageActivity manage = profile("13500135001");
        clickRow(manage, 0);
        ListView choices = dialog(manage).getListView();
        // Item 1 of the choice dialog leads to the gallery request, which must be
        // ACTION_GET_CONTENT; the test answers it with a file Uri for a picture it wrote to the
        // cache.
        choices.performItemClick(choices.getChildAt(1), 1, 1);

        File picked = new File(manage.getCacheDir(), "picked.jpg");
        writeFile(picked, new byte[]{1, 2, 3});
        Intent gallery = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(manage).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop app writes the square picture where the app asked for it
        Intent crop = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must grant both read and write access on its Uris, and its output extra
        // must match the first ClipData item.
        assertEquals("the crop app may read the picture and write the square one",
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                crop.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getClipData().getItemAt(0).getUri());
        // The test plays the crop app: it writes these bytes to the file path recorded by the last
        // media insert, then returns RESULT_OK.
        ContentValues output = DeviceMedia.inserted.get(DeviceMedia.inserted.size() - 1);
        byte[] cropped = {(byte) 0xff, (byte) 0xd8, 9, 9, 9, (byte) 0xff, (byte) 0xd9};
        writeFile(new File(output.getAsString(MediaStore.Images.Media.DATA)), cropped);
        shadowOf(manage).receiveResult(crop, Activity.RESULT_OK, new Intent());

        Screens.awaitToast(manage.getString(R.string.account_manage_upload_avatar_success));
        String avatar = UserSession.currentUser.getAvatar();
        assertTrue(avatar, avatar.startsWith("http://img.homedesign.example/avatar/"));
        // The avatar URL stored in the session must serve the same bytes the crop step wrote,
        // which shows that this file was the one uploaded.
        assertArrayEquals(cropped, server.fileAt(avatar));
    }

    @Test
    public void avatarReplyWithoutDataParses() {
        // A reply with a code and a message but no data field still parses, and data is left null.
        AvatarUrlResponse response = new AvatarUrlResponse("{\"code\":10000,\"message\":\"ok\"}");
        assertEquals(10000, response.getCode());
        assertNull(response.getData());
    }

    @Test
    public void logOut() {
        AccountManageActivity manage = profile("13500135002");
        // A logged-in user has a token. Logout must empty it both in ApiClient and in the stored
        // preference, end the session, open the start screen and finish this one.
        assertNotEquals("", ApiClient.accessToken);
        manage.findViewById(R.id.account_btn_exit).performClick();
        assertEquals("", ApiClient.accessToken);
        assertEquals("", TokenStore.readPreference("access_token"));
        assertFalse(UserSession.isLoggedIn());
        assertEquals(AccountStartActivity.class, Screens.next().getClass());
        assertTrue(manage.isFinishing());
    }

    private static void writeFile(File file, byte[] bytes) throws Exception {
        // Creates any missing parent directories so the file can be written under a fresh cache or
        // media path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The device's media store as an app targeting API 28 sees it: it records the file path it is given. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static and never cleared, so entries from earlier tests stay; the avatar test reads only
         * the last one.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The returned id is the entry count, so the first insert appends an id of 1 to the
            // given Uri.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining methods return fixed answers; only insert and getType carry data.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
