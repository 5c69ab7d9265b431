package com.teltedor.buildmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.session.UserSession;
import com.teltedor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: taps the launcher icon and lets the app run its own course,
 * printing each screen it opens and saving a picture of it under target/screens/.
 * With -Dlauncher.user=PHONE:PASSWORD the phone holds a user who logged in on an earlier day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String user = System.getProperty("launcher.user", "");
        if (!user.isEmpty()) {
            logInEarlier(server, user.split(":", 2));
        }
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity screen = Screens.open(launch);
        int count = 0;
        while (screen != null) {
            String name = screen.getClass().getSimpleName();
            System.out.println(name);
            Screens.idle(3000);
            Screens.savePng(screen, new File("target/screens/" + (++count) + "-" + name + ".png"));
            screen = Screens.next();
        }
    }

    /** The user's account on the server, and its login on this phone. */
    private static void logInEarlier(StandInServer server, String[] credentials) {
        server.accounts().addUser(credentials[0], credentials[1]);
        Activity login = Screens.open(new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.brasavik.account", "login")));
        ((EditText) login.findViewById(R.id.account_edit_username)).setText(credentials[0]);
        ((EditText) login.findViewById(R.id.account_edit_password)).setText(credentials[1]);
        login.findViewById(R.id.account_btn_login).performClick();
        Screens.await("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.isLoggedIn();
            }
        });
        login.finish();
        while (shadowOf(Screens.app()).getNextStartedActivity() != null) {
            // what the app opened then is not part of this start
        }
    }
}
