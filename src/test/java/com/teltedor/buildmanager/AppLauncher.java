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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity screen = Screens.open(launch);
        int count = 0;
        while (screen != null) {
            String name = screen.getClass().getSimpleName();
            System.out.println(name);
            Screens.savePng(screen, new File("target/screens/" + (++count) + "-" + name + ".png"));
            Screens.idle(3000);
            screen = Screens.next();
        }
    }
}
