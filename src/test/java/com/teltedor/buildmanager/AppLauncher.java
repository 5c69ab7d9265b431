package com.teltedor.buildmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.teltedor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
        StandInServer server = Screens.startServer();
        // Without storage permission the splash ends the app (see StartTest), so the run would
        // stop at the first screen.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String user = System.getProperty("launcher.user", "");
        if (!user.isEmpty()) {
            // Limit 2 lets the password contain colons; a value without a colon throws.
            String[] credentials = user.split(":", 2);
            server.accounts().addUser(credentials[0], credentials[1]);
            Screens.logIn(credentials[0], credentials[1]);
        }
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity screen = Screens.open(launch);
        int count = 0;
        while (screen != null) {
            String name = screen.getClass().getSimpleName();
            System.out.println(name);
            // Three seconds let timed work, such as the splash's delayed start, run before the
            // picture is taken.
            Screens.idle(3000);
            Screens.savePng(screen, new File("target/screens/" + (++count) + "-" + name + ".png"));
            screen = Screens.next();
        }
    }
}
