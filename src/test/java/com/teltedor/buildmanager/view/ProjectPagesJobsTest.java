/*
 * Checks the project's web pages, live photos and completed-project screens, using the project,
 * server and helpers inherited from SiteJobs. Screens are reached through the detail's menu with
 * Screens.next or awaitNext, or opened directly with Screens.open and an Intent. Web content is
 * checked through what Robolectric's ShadowWebView recorded about the loads. Each share is checked
 * by comparing ShareSDK's last recorded ShareParams before and after the click, together with the
 * success toast.
 */
package com.teltedor.buildmanager.view;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.entity.ShareModel;
import com.teltedor.buildmanager.view.fragment.ShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site calendar, web pages, live photos by room and a completed project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPagesJobsTest extends SiteJobs {

    private static ShadowWebView webOf(WebViewActivity page) {
        // Screens.find looks for the WebView under the page's decor view, so the helper does not
        // depend on its view id.
        return shadowOf(Screens.find(page.getWindow().getDecorView(), WebView.class));
    }

    private static String title(android.app.Activity page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    private ProjectLiveActivity awaitRooms(final ProjectLiveActivity live) {
        Screens.await("the rooms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager gets its adapter only once the rooms have loaded, so a non-null
                // adapter marks the end of loading.
                return ((ViewPager) live.findViewById(R.id.vp_live)).getAdapter() != null;
            }
        });
        return live;
    }

    /** Shares on a platform of the stand-in SDK; returns what it was given. */
    private static Platform.ShareParams share(View button, String platform) {
        // Taken before the click so that assertNotSame proves this click made a new share.
        Platform.ShareParams before = ShareSDK.getPlatform(platform).getLastShared();
        button.performClick();
        Platform.ShareParams shared = ShareSDK.getPlatform(platform).getLastShared();
        assertNotSame(before, shared);
        assertEquals(button.getContext().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        return shared;
    }

    @Test
    public void theSiteCalendarShowsTheScheduleWithoutItsHeader() {
        // Menu entry 2 of the in-progress detail opens the site calendar.
        menu(detail(NewProjectDetailActivity.class, project.id), 2);
        WebViewActivity calendar = Screens.awaitNext();
        assertEquals(calendar.getString(R.string.project_calendar), title(calendar));
        // The calendar is loaded as HTML through loadDataWithBaseURL, with the project's calendar
        // address as its base, not through loadUrl.
        ShadowWebView.LoadDataWithBaseURL page = webOf(calendar).getLastLoadDataWithBaseURL();
        assertEquals("http://api.buildsite.example/calendar/" + project.id, page.baseUrl);
        // The page's header is hidden and its main block has no padding or margin, so only the
        // schedule shows in the app.
        assertTrue(page.data, page.data.contains("<header style=\"display:none\" class="));
        assertTrue(page.data, page.data.contains("<main style=\"padding:0;margin:0\" class="));
        // The dates are inclusive: from the 2nd to the 31st of March is 31 - 2 + 1 = 30 days.
        assertTrue(page.data, page.data.contains("<td>水电</td><td>2018-03-02 至 2018-03-31</td><td>30天</td><td>待开始</td>"));

        // The top-left image button closes the page.
        calendar.findViewById(R.id.btn_topl_img).performClick();
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void aWebPageOpensAtItsAddress() {
        String url = server.url() + "/share/" + project.id;
        WebViewActivity page = Screens.open(new Intent(Screens.app(), WebViewActivity.class)
                .putExtra("KEY", WebViewActivity.FRAGMENT_COMMON).putExtra("url", url).putExtra("title", "张三的工地"));
        // The common fragment loads the given address directly with loadUrl.
        assertEquals(url, webOf(page).getLastLoadedUrl());
        assertEquals("张三的工地", title(page));
    }

    @Test
    public void aWebPageIsKeptWhileTheUserIsAway() {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(Screens.app(), WebViewActivity.class).putExtra("KEY", WebViewActivity.FRAGMENT_COMMON)
                        .putExtra("url", server.url() + "/share/" + project.id)).setup();
        // A full trip away and back must not reload the page, and the WebView must still receive
        // onResume.
        page.pause().stop().restart().start().resume();
        assertEquals(0, webOf(page.get()).getReloadInvocations());
        assertTrue(webOf(page.get()).wasOnResumeCalled());
    }

    @Test
    public void liveRoomsOfACompletedProjectCanBeShared() {
        finish();
        menu(detail(CompleteProjectDetailActivity.class, project.id), 1);
        ProjectLiveActivity live = awaitRooms(Screens.<ProjectLiveActivity>next());
        ViewPager rooms = (ViewPager) live.findViewById(R.id.vp_live);
        // Four rooms, so index 3 is the last page.
        assertEquals(4, rooms.getAdapter().getCount());
        rooms.setCurrentItem(3);
        // Gives the pager time to create and lay out the fragment for page 3.
        Screens.idle(1000);
        // The cast assumes each page is a support Fragment whose view is already built.
        View last = ((android.support.v4.app.Fragment) rooms.getAdapter().instantiateItem(rooms, 3)).getView();
        assertEquals("卫生间", ((TextView) last.findViewById(R.id.tv_room_name)).getText().toString());
        assertEquals(10, ((ViewGroup) last.findViewById(R.id.ll_photos)).getChildCount());
        // The last room shows no link to a next room.
        assertEquals(View.GONE, last.findViewById(R.id.tv_next_room).getVisibility());

        // The top-right button opens the share panel in the gp_share container.
        live.findViewById(R.id.btn_topr_img).performClick();
        Screens.idle(0);
        View panel = live.findViewById(R.id.gp_share);
        Platform.ShareParams shared = share(panel.findViewById(R.id.img_wechat), Wechat.NAME);
        assertEquals("http://api.buildsite.example/share/" + project.id, shared.getUrl());
        assertEquals("张三的工地 施工直播", shared.getTitle());
        Screens.idle(0);
        // After a share, the panel's fragment is removed from the container.
        assertNull(live.getSupportFragmentManager().findFragmentById(R.id.gp_share));
    }

    @Test
    public void anEmptyLiveCannotBeShared() {
        ShareModel completion = new ShareModel();
        completion.setTitle("张三的工地 竣工啦");
        // KEY is put as a short, so it is stored as a short extra and not an int.
        StageCompleteActivity allDone = Screens.open(new Intent(Screens.app(), StageCompleteActivity.class)
                .putExtra("KEY", (short) 2).putExtra("share_model", completion).putExtra("project_id", project.id));
        allDone.findViewById(R.id.tv_project_live).performClick();
        final ProjectLiveActivity live = Screens.next();
        Screens.await("the empty page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        live.findViewById(R.id.btn_topr_img).performClick();
        assertEquals(live.getString(R.string.project_live_not_share), ShadowToast.getTextOfLatestToast());
        // Nothing to share, so no ShareFragment is added.
        assertFalse(live.getSupportFragmentManager().findFragmentById(R.id.gp_share) instanceof ShareFragment);
    }

    @Test
    public void aLiveThatCannotLoadShowsItsErrorPageAndCannotBeShared() {
        final ProjectLiveActivity live = Screens.open(new Intent(Screens.app(), ProjectLiveActivity.class)
                .putExtra("project_id", 999));
        Screens.await("the error page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return live.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        // On a load error the pager is hidden and only the error page shows.
        assertEquals(View.GONE, live.findViewById(R.id.vp_live).getVisibility());
        live.findViewById(R.id.btn_topr_img).performClick();
        assertEquals(live.getString(R.string.project_live_not_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompletedProjectShowsItsDetailOpensItsMenuAndSharesTheCompletion() {
        finish();
        CompleteProjectDetailActivity detail = detail(CompleteProjectDetailActivity.class, project.id);
        assertEquals("张三的工地", ((TextView) detail.findViewById(R.id.tv_building_site_name)).getText().toString());
        assertEquals("文一路88号3幢502", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("阳光花园，95㎡", ((TextView) detail.findViewById(R.id.tv_community_name_area)).getText().toString());
        assertEquals("张三的工地 施工直播", ((TextView) detail.findViewById(R.id.tv_project_live)).getText().toString());

        // The order of this array matches menu entries 0 to 3.
        Class<?>[] opened = {StageInspectionActivity.class, ProjectLiveActivity.class, WebViewActivity.class,
                AlterProjectInfoActivity.class};
        for (int i = 0; i < 4; i++) {
            menu(detail, i);
            assertEquals(opened[i], Screens.awaitNext().getClass());
        }

        String summary = detail.getString(R.string.share_complete_summary);
        for (int i = 0; i < 3; i++) {
            // The button and platform arrays are paired by index: WeChat chat, WeChat Moments,
            // then QQ.
            Platform.ShareParams shared = share(detail.findViewById(new int[]{R.id.img_wechat, R.id.img_friend, R.id.img_qq}[i]),
                    new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME}[i]);
            assertEquals("http://api.buildsite.example/share/" + project.id, shared.getUrl());
            assertEquals("张三的工地 施工直播", shared.getTitle());
            assertEquals(summary, shared.getText());
        }
        // The "more" button starts a system chooser instead of a ShareSDK platform.
        detail.findViewById(R.id.img_more).performClick();
        Intent chooser = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text for other apps joins the title, summary and link with three spaces between each
        // part.
        assertEquals("张三的工地 施工直播   " + summary + "   http://api.buildsite.example/share/" + project.id,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
