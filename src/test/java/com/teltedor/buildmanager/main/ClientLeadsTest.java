/*
 * Drives the client tab of the main screen under Robolectric against the test server started in
 * MainScreens' @Before: consultation requests are posted to that server first, and only then is
 * the screen opened and its two lead lists read. The private helpers find the ClientFragment among
 * the activity's fragments, then one ViewPager page by the status in its arguments, and read tab
 * titles from the TabLayout. Every check therefore goes through the views a user would see. The
 * tests cover counts in the titles, marking, calling, the empty view and paging.
 */
package com.teltedor.buildmanager.main;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.fragment.ClientFragment;
import com.teltedor.buildmanager.view.fragment.ClientViewPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientLeadsTest extends MainScreens {
    /**
     * Scans the activity's top-level fragments for a ClientFragment and throws an AssertionError
     * instead of returning null, so a missing tab stops the test with a plain message.
     */
    private static ClientFragment client(NewMainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClientFragment) {
                return (ClientFragment) fragment;
            }
        }
        throw new AssertionError("no client tab");
    }

    /** The list of one tab: 0 not contacted, 1 contacted. */
    private static RecyclerView leads(NewMainActivity main, int status) {
        for (Fragment page : client(main).getChildFragmentManager().getFragments()) {
            // Pages are matched by the status stored in their arguments, not by pager position, so
            // the lookup holds in whatever order the child fragment manager lists them.
            if (page.getArguments().getInt(ClientViewPagerFragment.EXTRA_STATUS) == status) {
                return (RecyclerView) page.getView().findViewById(R.id.gp_recycle_view);
            }
        }
        throw new AssertionError("no page " + status);
    }

    private static String title(NewMainActivity main, int tab) {
        // The counts live in the tab text itself, so titles are compared as whole strings, count
        // included.
        return ((TabLayout) client(main).getView().findViewById(R.id.tablayout_client)).getTabAt(tab).getText().toString();
    }

    /**
     * Position 1 of the bottom bar is the client tab, as MainScreenTest's tab walk also checks.
     */
    private static NewMainActivity openLeads() {
        NewMainActivity main = openMain();
        tab(main, 1);
        return main;
    }

    @Test
    public void leadsFromTheWeChatSideShowWithCountsAndMarkingMovesThem() throws Exception {
        consult(server, manager, "王五", "13900139000");
        consult(server, manager, "赵六", "13700137000");
        // This request names another manager id, so its lead must appear in neither list.
        consult(server, "someone else", "孙七", "13600136000");
        NewMainActivity main = openLeads();

        // Newest request first: the lead posted second heads the list, and the mobile column
        // follows the same order.
        awaitRows(leads(main, 0), R.id.tv_name, "赵六", "王五");
        assertEquals(Arrays.asList("13700137000", "13900139000"), rows(leads(main, 0), R.id.tv_mobile));
        // no picture with the request: the default head stands in
        assertNotNull(((ImageView) row(leads(main, 0), 0).findViewById(R.id.round_img_client)).getDrawable());
        // The first tab counts its two leads; the empty second tab shows its bare title with no
        // count.
        assertEquals("未联系(2)", title(main, 0));
        assertEquals("已联系", title(main, 1));

        // Marking row 1, the older lead, must report success, drop it from the first list and move
        // one from the first count to the second.
        row(leads(main, 0), 1).findViewById(R.id.tv_contact_mark).performClick();
        awaitToast(R.string.common_success);
        awaitRows(leads(main, 0), R.id.tv_name, "赵六");
        assertEquals("未联系(1)", title(main, 0));
        assertEquals("已联系(1)", title(main, 1));

        ((ViewPager) main.findViewById(R.id.vp_client)).setCurrentItem(1);
        // After switching pages, half a second of idling lets the second page build its view
        // before its list is read.
        Screens.idle(500);
        awaitRows(leads(main, 1), R.id.tv_name, "王五");
        // A lead already contacted offers no mark button.
        assertEquals(View.GONE, row(leads(main, 1), 0).findViewById(R.id.tv_contact_mark).getVisibility());
    }

    @Test
    public void aPageTheSystemRestoresStillCountsTheLeads() throws Exception {
        consult(server, manager, "王五", "13900139000");
        // Built with a controller rather than openMain so that this same activity can be recreated
        // later.
        ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class).setup();
        tab(screen.get(), 1);
        awaitRows(leads(screen.get(), 0), R.id.tv_name, "王五");

        // recreate() destroys the activity and builds a new instance; the restored page must still
        // load its list and put the count into the tab title.
        NewMainActivity main = screen.recreate().get(); // e.g. the phone turned
        awaitRows(leads(main, 0), R.id.tv_name, "王五");
        assertEquals("未联系(1)", title(main, 0));
    }

    @Test
    public void callDialsTheLeadButRefusesAMalformedNumber() throws Exception {
        // The four-digit mobile is posted first, so it ends up in row 1, below the valid number.
        consult(server, manager, "赵六", "1390");
        consult(server, manager, "王五", "13900139000");
        NewMainActivity main = openLeads();
        awaitRows(leads(main, 0), R.id.tv_name, "王五", "赵六");

        row(leads(main, 0), 1).findViewById(R.id.tv_contact_call).performClick();
        awaitToast(R.string.client_mobile_error);
        // The rejected number only raises the error toast; no activity is started.
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());

        row(leads(main, 0), 0).findViewById(R.id.tv_contact_call).performClick();
        // the user allows phone calls when asked
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Granting the permission and feeding the request's own code and permissions back with
        // result 0 (PERMISSION_GRANTED) drives the activity's callback as the system would.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent dial = shadowOf(Screens.app()).getNextStartedActivity();
        // The tap opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());
    }

    @Test
    public void withoutLeadsTheTabShowsItsEmptyView() {
        NewMainActivity main = openLeads();
        final RecyclerView list = leads(main, 0);
        // With no expected texts, awaitRows waits until the adapter exists and holds zero rows.
        awaitRows(list, R.id.tv_name);
        // The empty view is not inside the RecyclerView; it is found from the list's grandparent.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.gp_empty_body);
        Screens.idle(100);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.common_default_empty),
                ((TextView) empty.findViewById(R.id.tv_content)).getText().toString());
        // With no leads the title carries no count at all.
        assertEquals("未联系", title(main, 0));
    }

    @Test
    public void aPageHoldsTwentyLeadsAndScrollingLoadsTheRest() throws Exception {
        String[] names = new String[25];
        for (int i = 1; i <= 25; i++) {
            consult(server, manager, "客户" + i, "139001390" + (10 + i));
            // Names are filled from the end, so the array runs newest first: lead 25 at index 0,
            // lead 1 at index 24; mobiles run from 13900139011 to 13900139035 and stay distinct.
            names[25 - i] = "客户" + i;
        }
        NewMainActivity main = openLeads();
        // Only the 20 newest load at first, yet the title already counts all 25, so the count is
        // not the number of rows loaded.
        awaitRows(leads(main, 0), R.id.tv_name, Arrays.copyOf(names, 20));
        assertEquals("未联系(25)", title(main, 0));

        // Scrolling far past the end makes the list append the five older leads.
        leads(main, 0).scrollBy(0, 40000);
        awaitRows(leads(main, 0), R.id.tv_name, names);
    }
}
