/*
 * Checks the shell of the main screen: the start screen sending a stored login to NewMainActivity,
 * the bottom bar switching fragments, the exit on a double back press and the side menu of
 * MainActivity. Each test starts with the logged-in manager set up in MainScreens' @Before.
 * shown() returns the single visible fragment, so a tab switch is checked by the type of fragment
 * that appears.
 */
package com.teltedor.buildmanager.main;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.MainActivity;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.ProjectCompletedActivity;
import com.teltedor.buildmanager.view.StartActivity;
import com.teltedor.buildmanager.view.fragment.ClientFragment;
import com.teltedor.buildmanager.view.fragment.HomeFragment;
import com.teltedor.buildmanager.view.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreens {
    private static Fragment shown(NewMainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Fails if a second fragment is visible alongside the first; if none is visible,
                // null is returned.
                assertEquals("one tab at a time", null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void aStoredUserStartsOnTheMainScreenWithItsTabs() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Polls the server log until the start screen has sent this manager's push token.
        Screens.await("the push token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.log().contains("push token of " + manager + ": brasavik");
            }
        });
        // Idles 1.6 seconds so the start screen can move on before the activity it started is
        // taken.
        Screens.idle(1600);
        NewMainActivity main = Screens.next();

        assertTrue(shown(main) instanceof HomeFragment);
        tab(main, 1);
        assertTrue(shown(main) instanceof ClientFragment);
        tab(main, 2);
        assertTrue(shown(main) instanceof MineFragment);
        tab(main, 0);
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void backWarnsAndOnlyASecondBackWithinTwoSecondsLeaves() throws Exception {
        NewMainActivity main = openMain();

        // The first back press only shows the exit toast and keeps the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping 2.1 s passes the two-second window, so the next press warns anew; the toast
        // reset makes sure the text checked comes from that press.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("too late: warned again", main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press falls inside the window and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSideMenusCompletedSitesOpenTheirList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 of the older MainActivity's side menu opens the completed projects list.
        row((RecyclerView) main.findViewById(R.id.recycler_menu), 1).performClick();
        assertEquals(ProjectCompletedActivity.class.getName(), nextScreen());
    }
}
