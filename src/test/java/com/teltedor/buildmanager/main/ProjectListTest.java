/*
 * Tests the home tab's project list against the server's projects: order and state labels, the
 * three drop-down filters, the empty view, paging with pull-to-refresh, and reloading on resume.
 * Projects are created on the server with day offsets from today and moved along with reach before
 * the screen opens or refreshes. The helpers read rows by the project name view, drive the filter
 * bar through its header and option views, and feed raw touch events for the pull gesture.
 */
package com.teltedor.buildmanager.main;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.account.UrlHelper;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.CreateProjectActivity;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.buildmanager.view.NewProjectDetailActivity;
import com.teltedor.standin.ProjectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectListTest extends MainScreens {
    private static RecyclerView list(NewMainActivity main) {
        return (RecyclerView) main.findViewById(R.id.gp_recycle_view);
    }

    private static void awaitSites(NewMainActivity main, String... sites) {
        awaitRows(list(main), R.id.tv_project_name, sites);
    }

    /** Opens one of the three filters and picks an entry of it. */
    private static void filter(NewMainActivity main, int tab, int entry) {
        // Each filter has a header in ll_menu_container; clicking one opens its options in
        // recycler_content, and the idles let the drop-down open and the list reload.
        View dropDown = main.findViewById(R.id.drop_down_home);
        ((ViewGroup) dropDown.findViewById(R.id.ll_menu_container)).getChildAt(tab).performClick();
        Screens.idle(400);
        row((RecyclerView) dropDown.findViewById(R.id.recycler_content), entry).performClick();
        Screens.idle(400);
    }

    @Test
    public void theOngoingProjectsShowAndOneOpensItsDetail() {
        project(server, manager, "一号工地", 10, 100);
        reach(project(server, manager, "已完工工地", -100, -1), 5);
        ProjectService.Project second = project(server, manager, "二号工地", -5, 100);
        reach(second, 1);
        // Another manager's site must not show up at all.
        project(server, "someone else", "别人的工地", 10, 100);
        NewMainActivity main = openMain();

        // Only this manager's unfinished sites list: the finished and the foreign ones are left
        // out, and the site under way comes before the one not yet started.
        awaitSites(main, "二号工地", "一号工地");
        // The two label columns follow reach: stage 1 reads as work under way at its stage, the
        // unstarted site as waiting to begin.
        assertEquals(Arrays.asList("施工中", "未开工"), rows(list(main), R.id.tv_project_state));
        assertEquals(Arrays.asList("水电施工中", "开工待开始"), rows(list(main), R.id.tv_state));
        row(list(main), 0).performClick();
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(NewProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.id, detail.getIntExtra("project_id", 0));
    }

    @Test
    public void theFiltersNarrowTheListAndAllWidensItAgain() {
        // Day offsets make two sites late: one whose start lay ten days back but still sits at
        // stage 0, and one at stage 1 whose end passed ten days ago.
        project(server, manager, "未开工", 10, 100);
        project(server, manager, "开工逾期", -10, 100);
        reach(project(server, manager, "水电逾期", -100, -10), 1);
        reach(project(server, manager, "泥木", -5, 200), 2);
        NewMainActivity main = openMain();
        awaitSites(main, "泥木", "水电逾期", "开工逾期", "未开工");

        // Filter 0 picks a stage: entry 2 leaves only the stage-2 site, and its header then shows
        // the chosen entry's name.
        filter(main, 0, 2);
        awaitSites(main, "泥木");
        assertEquals("泥木", ((TextView) ((ViewGroup) main.findViewById(R.id.ll_menu_container)).getChildAt(0)
                .findViewById(R.id.tv_name)).getText().toString());
        // Entry 0 of a filter undoes it.
        filter(main, 0, 0);
        awaitSites(main, "泥木", "水电逾期", "开工逾期", "未开工");
        // Filter 1 entry 1 keeps the two unstarted sites; filter 2 entry 2 narrows them to the
        // late one; filter 1 entry 2 keeps filter 2 and leaves the late site under way, so filters
        // combine.
        filter(main, 1, 1);
        awaitSites(main, "开工逾期", "未开工");
        filter(main, 2, 2);
        awaitSites(main, "开工逾期");
        filter(main, 1, 2);
        awaitSites(main, "水电逾期");

        // Stage 2 on top of both other filters matches nothing; that empty view uses the filter
        // alert text and hides the create button.
        filter(main, 0, 2);
        awaitSites(main);
        assertEquals(main.getString(R.string.home_empty_alert_filter),
                ((TextView) main.findViewById(R.id.tv_alert)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_create).getVisibility());
    }

    @Test
    public void withoutAnyProjectTheEmptyListOffersToCreateOne() {
        NewMainActivity main = openMain();
        // Waits for an empty adapter, then idles so the empty view is shown before its visibility
        // is read.
        awaitSites(main);
        Screens.idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.gp_empty_body).getVisibility());
        assertEquals(main.getString(R.string.home_empty_alert_default),
                ((TextView) main.findViewById(R.id.tv_alert)).getText().toString());
        // With no projects at all, the create button leads to CreateProjectActivity.
        main.findViewById(R.id.btn_create).performClick();
        assertEquals(CreateProjectActivity.class.getName(), nextScreen());
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingRefreshes() throws Exception {
        String[] sites = new String[12];
        for (int i = 0; i < 12; i++) {
            project(server, manager, "工地" + (i + 1), 10, 100);
            // Stored newest first, so sites[0] is site 12 and sites[11] is site 1.
            sites[11 - i] = "工地" + (i + 1);
        }
        NewMainActivity main = openMain();
        // A page holds ten sites.
        awaitSites(main, Arrays.copyOf(sites, 10));

        // Scrolling far past the end loads the last two.
        list(main).scrollBy(0, 20000);
        awaitSites(main, sites);
        // A site added now shows only after the pull, which reloads just the first page of ten:
        // the new site leads and the two oldest drop off.
        project(server, manager, "新工地", 10, 100);
        list(main).scrollToPosition(0);
        Screens.idle(100);
        pull(main.findViewById(R.id.gp_refresh_layout));
        String[] refreshed = new String[10];
        refreshed[0] = "新工地";
        System.arraycopy(sites, 0, refreshed, 1, 9);
        awaitSites(main, refreshed);
    }

    /** A finger drags the list's top down and lets go. */
    private static void pull(View layout) throws Exception {
        // x stays mid-width; ten moves 20 ms and 60 px apart drag from y 20 to 620, and the
        // release comes at 240 ms.
        long start = SystemClock.uptimeMillis();
        int x = layout.getWidth() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 240, MotionEvent.ACTION_UP, x, 620, 0));
        Screens.idle(500);
        // Robolectric ends the spinner's animation without the end callback that drawing gives on a device
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Child 1 of the refresh layout is taken as the spinner; onAnimationEnd is protected in
        // View, so it is reached by reflection.
        animationEnd.invoke(((ViewGroup) layout).getChildAt(1));
    }

    @Test
    public void theListReloadsOnlyWhenAChangeElsewhereMarksIt() throws Exception {
        project(server, manager, "一号工地", 10, 100);
        ActivityController<NewMainActivity> screen = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.teltedor.buildmanager", "main"))).setup();
        awaitSites(screen.get(), "一号工地");
        project(server, manager, "二号工地", 10, 100);

        // A full pause-to-resume cycle without the gate cleared must leave the list as it was.
        screen.pause().stop().restart().start().resume();
        // Sleeps and idles so a reload, had one started, would finish before the list is checked.
        Thread.sleep(300);
        Screens.idle(100);
        awaitSites(screen.get(), "一号工地");

        TimestampGate.getInstance().setTimestamp(0, false);// 创建、修改、阶段变更后
        // Slot 0 of the gate is cleared, as MainScreens clears slots 0 to 9 before each test; only
        // then does resuming reload the list.
        screen.pause().stop().restart().start().resume();
        awaitSites(screen.get(), "二号工地", "一号工地");
    }
}
