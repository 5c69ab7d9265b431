/*
 * Tests the mine tab: the header it shows for the logged-in manager, where its entries lead, and
 * the completed-projects list reached from it. openMine and menu are package-visible so
 * SettingsTest can reach settings the same way. Navigation is checked from the intents the app
 * starts, resolved by nextScreen or read directly from the application shadow. Screens the test
 * must interact with are taken with Screens.next.
 */
package com.teltedor.buildmanager.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brasavik.account.view.AccountManageActivity;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.CompleteProjectDetailActivity;
import com.teltedor.buildmanager.view.ContactUsActivity;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.ProjectCompletedActivity;
import com.teltedor.buildmanager.view.SettingActivity;
import com.teltedor.standin.ProjectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends MainScreens {
    static NewMainActivity openMine() {
        NewMainActivity main = openMain();
        tab(main, 2);
        return main;
    }

    /** Taps an entry of the mine menu: 0 completed projects, 1 settings, 2 share the app. */
    static void menu(NewMainActivity main, int entry) {
        // The menu is a RecyclerView in the main activity; row waits until the entry is laid out
        // before it is clicked.
        row((RecyclerView) main.findViewById(R.id.recycler_menu), entry).performClick();
    }

    @Test
    public void mineShowsTheUserAndLeadsToProfileSettingsAndContactUs() {
        NewMainActivity main = openMine();
        // The header text is the account's login phone number.
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_head)).getText().toString());
        final android.widget.ImageView avatar = (android.widget.ImageView) main.findViewById(R.id.round_img_head);
        // The avatar is set asynchronously, so the check polls until a real bitmap replaces the
        // layout's placeholder.
        Screens.await("the name standing in for a missing avatar", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the name drawn as a picture, not the 1-pixel placeholder of the layout
                return avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 1;
            }
        });

        main.findViewById(R.id.rl_user_info).performClick();
        assertEquals(AccountManageActivity.class.getName(), nextScreen());
        menu(main, 1);
        assertEquals(SettingActivity.class.getName(), nextScreen());
        main.findViewById(R.id.tv_contact).performClick();
        // Contact us is opened for real so its own call button can be pressed; the dial intent
        // must carry the number the screen shows.
        ContactUsActivity contact = Screens.next();
        assertEquals(contact.getString(R.string.contact_call_phone),
                ((TextView) contact.findViewById(R.id.tv_phone)).getText().toString());
        contact.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.contact_call_phone), dial.getDataString());
    }

    @Test
    public void completedProjectsListTheFinishedOnesAndOpenTheirDetail() {
        // Only an ongoing site exists, so the completed list must come up on its empty view.
        project(server, manager, "在建工地", -5, 100);
        NewMainActivity main = openMine();
        menu(main, 0);
        final Activity none = Screens.next();
        Screens.await("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = (TextView) none.findViewById(R.id.tv_content);
                return text != null && none.getString(R.string.common_default_empty).equals(text.getText().toString());
            }
        });
        none.finish();

        ProjectService.Project done = project(server, manager, "完工工地", -100, -1);
        // Stage 5 gives the server project status 2 with all five rows done; its days lie wholly
        // in the past.
        reach(done, 5);
        menu(main, 0);
        ProjectCompletedActivity completed = Screens.next();
        RecyclerView list = (RecyclerView) completed.findViewById(R.id.gp_recycle_view);
        awaitRows(list, R.id.tv_project_name, "完工工地");
        row(list, 0).performClick();
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(CompleteProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes the server's project id as the project_id extra; getIntExtra returns 0 if
        // it is missing.
        assertEquals(done.id, detail.getIntExtra("project_id", 0));
    }
}
