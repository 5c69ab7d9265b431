/*
 * Walks a site manager through stage inspections against a server holding one project created in
 * setUp for the logged-in account. Tests open the project detail and take its first menu entry
 * into StageInspectionActivity. From there they pick a card group and pass or fail checks by
 * tapping, long-pressing or holding the buttons, reaching the summary, the item list and each
 * item's history. Server state is read back through server.inspections.item, and awaitStatus polls
 * it because answers are sent asynchronously. The static StartInspectionActivity.itemId is reset
 * before each test, and one test registers a media-store provider that serves generated JPEGs to
 * the gallery.
 */
package com.teltedor.buildmanager.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.account.AccountJobsTest;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stage inspections as a site manager goes through them, from the project detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {
    /**
     * Used to create the account, to log in, and to look up the account id that owns the project.
     */
    private static final String PHONE = "13800138000";
    private StandInServer server;
    /**
     * Tests change this object's stage fields in place to set up the state the screens will load.
     */
    private ProjectService.Project project;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        server.accounts().addUser(PHONE, "secret1");
        Screens.logIn(PHONE, "secret1");
        // The project is created before any screen opens, so the detail screen and inspection
        // screens find it by id.
        project = server.projects().create(server.accounts().user(PHONE).id, "张三", "13900139000", "3511", "杭州",
                "文一路88号3幢502", "阳光花园", 95, "2018-03-01", "2018-06-30", "张三的工地");
        // itemId is static, so a value left by one test would carry into the next; it is zeroed
        // here.
        StartInspectionActivity.itemId = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Kicked off, the first stage (水电) under way. */
    private void firstStageUnderWay() {
        // Row 0 is set to status 2 and row 1 to status 1, with current pointing at index 1.
        // noStartOrRedoOnceTheStageIsCompleted later sets row 1 to 2 to complete that stage.
        project.rows[0].status = 2;
        project.status = 1;
        project.current = 1;
        project.rows[1].status = 1;
    }

    @Test
    public void stageInspectionsWithTheirCountsAndTheStageDropDown() {
        final StageInspectionActivity stage = openStageInspections().get();
        // the kickoff has no checks
        Screens.await("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stage.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE;
            }
        });
        // Without firstStageUnderWay the screen opens on a stage with no groups, so the shared
        // empty layout shows the default empty text.
        assertEquals(stage.getString(R.string.common_default_empty), text(stage.findViewById(R.id.layout_empty), R.id.tv_content));

        stage.findViewById(R.id.img_drop_down).performClick();
        // The idle lets the drop-down open and lay out its four rows before the row at index 1 is
        // clicked.
        Screens.idle(400);
        RecyclerView choices = (RecyclerView) stage.findViewById(R.id.drop_down).findViewById(R.id.recycler_content);
        assertEquals(4, choices.getAdapter().getItemCount());
        choices.getChildAt(1).performClick();
        // Choosing the second stage switches the title to 泥木 and loads two groups. The first has 3
        // checks with all 3 remaining.
        RecyclerView rows = awaitRows(stage.findViewById(R.id.recycler_content), 2);
        assertEquals("泥木", ((TextView) stage.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, stage.findViewById(R.id.layout_empty).getVisibility());
        assertEquals("瓷砖铺贴验收", text(rows.getChildAt(0), R.id.tv_card_name));
        assertEquals("共3项", text(rows.getChildAt(0), R.id.tv_total_number));
        assertEquals("剩余3项", text(rows.getChildAt(0), R.id.tv_inspection_status));
        assertEquals("木作验收", text(rows.getChildAt(1), R.id.tv_card_name));
        assertEquals("共2项", text(rows.getChildAt(1), R.id.tv_total_number));
    }

    @Test
    public void passAndFailThroughTheCardsToTheSummary() throws Exception {
        firstStageUnderWay();
        ActivityController<StageInspectionActivity> stage = openStageInspections();
        // The 水电隐蔽验收 group has four checks. Each tap on pass or fail removes the top card and
        // lowers the count by one (4 to 3 to 2). After the fourth answer the summary opens and the
        // card screen finishes.
        StartInspectionActivity start = startInspection(stage.get(), "水电隐蔽验收");
        assertEquals("水电隐蔽验收", text(start, R.id.tv_card_name));
        assertEquals("剩余4项", text(start, R.id.tv_number));
        assertEquals("强弱电管线间距不小于30cm", topCard(start));

        swipe(start, R.id.img_btn_confirm);
        assertEquals("剩余3项", text(start, R.id.tv_number));
        assertEquals("给水管打压0.8MPa保压30分钟无渗漏", topCard(start));
        swipe(start, R.id.img_btn_cancel);
        assertEquals("剩余2项", text(start, R.id.tv_number));
        swipe(start, R.id.img_btn_confirm);
        swipe(start, R.id.img_btn_confirm);

        InspectionCompleteActivity done = Screens.next();
        assertTrue(start.isFinishing());
        assertEquals("通过3项，未通过1项", text(done, R.id.tv_desc2));
        // The test waits for the last check to reach the server, then reads the codes: 2 for
        // passed, 1 for failed.
        awaitStatus("开关插座底盒平整牢固", 2);
        assertEquals(1, item("给水管打压0.8MPa保压30分钟无渗漏").getInt("status"));
        assertEquals(2, item("强弱电管线间距不小于30cm").getInt("status"));

        done.findViewById(R.id.btn_look_detail).performClick();
        InspectionListActivity list = Screens.next();
        awaitRows(list.findViewById(R.id.recycler_content), 4);
        // Only the failed check is left to do, so the list reads four in total with one remaining.
        assertEquals("共4项，剩余1项", text(list, R.id.tv_number));

        // back on the stage's inspections, the counts are read again
        stage.pause().resume();
        // Resuming the stage screen must refetch its groups, and the first group's status text has
        // to become 剩余1项.
        RecyclerView rows = awaitRows(stage.get().findViewById(R.id.recycler_content), 2);
        Screens.await("the remaining count", remaining(rows, "剩余1项"));
    }

    @Test
    public void theSlideUpPanelShowsTheTopCardsHistory() throws Exception {
        firstStageUnderWay();
        StageInspectionActivity stage = openStageInspections().get();
        StartInspectionActivity start = startInspection(stage, "防水验收");
        // Failing the first 防水验收 check and finishing the screen leaves that check still to do when
        // the screen is reopened.
        swipe(start, R.id.img_btn_cancel);
        start.finish();

        // the failed check is still to do, and comes first again
        start = startInspection(stage, "防水验收");
        assertEquals("卫生间闭水试验48小时无渗漏", topCard(start));
        // The history list for the top card holds the single failed record. tv_card_content and
        // tv_status_name show that card and 不合格.
        final RecyclerView history = slideUp(start);
        awaitRows(history, 1);
        assertEquals("卫生间闭水试验48小时无渗漏", text(start, R.id.tv_card_content));
        assertEquals("不合格", text(start, R.id.tv_status_name));

        // After the title action and a fail swipe, the new top card has no answers yet. The same
        // history list must therefore drop to zero rows once the panel is slid up again.
        start.findViewById(R.id.btn_topr_txt).performClick();
        Screens.idle(400);
        swipe(start, R.id.img_btn_cancel);
        assertEquals("淋浴区墙面防水高度不低于1.8m", topCard(start));
        slideUp(start);
        Screens.await("the next card's history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals("淋浴区墙面防水高度不低于1.8m", text(start, R.id.tv_card_content));
    }

    @Test
    public void describeAFailedCheckWithPhotos() throws Exception {
        firstStageUnderWay();
        // Five pictures are created, one more than the gallery lets the user pick, so the
        // four-picture cap is exercised.
        List<File> pictures = devicePictures(5);
        StartInspectionActivity start = startInspection(openStageInspections().get(), "水电隐蔽验收");
        // Long-pressing fail opens the description screen for a result. The request is kept so
        // returnResult can hand the answer back to the card screen.
        start.findViewById(R.id.img_btn_cancel).performLongClick();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        InspectionDescriptionActivity describe = Screens.next();
        assertEquals("强弱电管线间距不小于30cm", text(describe, R.id.tv_card_name));
        assertEquals("不通过", text(describe, R.id.tv_status_name));

        describe.findViewById(R.id.btn_topr_txt).performClick();
        // Saving with no description only raises the error toast and keeps the screen open.
        Screens.awaitToast(describe.getString(R.string.inspection_desc_error));

        // the gallery takes four at most
        RecyclerView photos = (RecyclerView) describe.findViewById(R.id.recycler_image);
        // The first photo slot opens a chooser dialog. Its item at position 1 starts
        // GalleryActivity for a result.
        photos.getChildAt(0).performClick();
        Screens.idle(0);
        ListView choices = ((AlertDialog) ((DialogFragment) describe.getSupportFragmentManager().getFragments().get(0))
                .getDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult galleryRequest = shadowOf(describe).getNextStartedActivityForResult();
        GalleryActivity gallery = Screens.next();
        RecyclerView shown = awaitRows(gallery.findViewById(R.id.picture_recycler), 5);
        // All five pictures are clicked, but only four stay selected, as the 完成(4/4) label shows.
        for (int i = 0; i < 5; i++) {
            shown.getChildAt(i).performClick();
        }
        assertEquals("完成(4/4)", text(gallery, R.id.btn_topr_txt));
        gallery.findViewById(R.id.btn_topr_txt).performClick();
        returnResult(gallery, describe, galleryRequest);
        Screens.idle(100);
        // The four chosen photos come back through the gallery's result and fill the photo list.
        assertEquals(4, photos.getAdapter().getItemCount());

        ((EditText) describe.findViewById(R.id.edit_desc)).setText("间距不足");
        describe.findViewById(R.id.btn_topr_txt).performClick();
        // The description screen closes once its send completes. Its result then counts the card
        // as answered, leaving 3 remaining with the next check on top.
        awaitFinished(describe);
        returnResult(describe, start, request);
        assertEquals("剩余3项", text(start, R.id.tv_number));
        assertEquals("给水管打压0.8MPa保压30分钟无渗漏", topCard(start));

        JSONObject item = item("强弱电管线间距不小于30cm");
        assertEquals(1, item.getInt("status"));
        JSONObject record = item.getJSONArray("records").getJSONObject(0);
        assertEquals("间距不足", record.getString("description"));
        JSONArray sent = record.getJSONArray("photo");
        assertEquals(4, sent.length());
        // Bytes are compared as ISO-8859-1 strings, which map each byte to one char, so equal
        // strings mean equal bytes. containsAll accepts any upload order.
        List<String> expected = new ArrayList<>();
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String url = sent.getJSONObject(i).getString("img_path");
            assertTrue(url, url.contains("/media/inspection/"));
            // fileAt returns the bytes the server stored for that uploaded path.
            got.add(new String(server.fileAt(url), "ISO-8859-1"));
            expected.add(new String(Files.readAllBytes(pictures.get(i).toPath()), "ISO-8859-1"));
        }
        assertTrue(got.containsAll(expected));
    }

    @Test
    public void describingTheLastCardOpensTheSummaryOfItsInspection() throws Exception {
        firstStageUnderWay();
        StartInspectionActivity start = startInspection(openStageInspections().get(), "防水验收");
        swipe(start, R.id.img_btn_confirm);
        // After one pass, long-pressing pass on the second and last 防水验收 card opens its
        // description. Sending that description ends the group.
        start.findViewById(R.id.img_btn_confirm).performLongClick();
        InspectionDescriptionActivity describe = Screens.next();
        assertEquals("通过", text(describe, R.id.tv_status_name));
        ((EditText) describe.findViewById(R.id.edit_desc)).setText("高度1.9m");
        describe.findViewById(R.id.btn_topr_txt).performClick();

        // The summary only opens after the send completes, hence awaitNext; it counts 2 passed and
        // 0 failed.
        InspectionCompleteActivity done = Screens.awaitNext();
        assertTrue(start.isFinishing());
        assertEquals("通过2项，未通过0项", text(done, R.id.tv_desc2));
        done.findViewById(R.id.btn_look_detail).performClick();
        InspectionListActivity list = Screens.next();
        awaitRows(list.findViewById(R.id.recycler_content), 2);
        assertEquals("防水验收", text(list, R.id.tv_card_name));
        assertEquals("共2项，剩余0项", text(list, R.id.tv_number));
    }

    @Test
    public void leavingTheDescriptionWhileItIsSentDropsTheAnswer() throws Exception {
        firstStageUnderWay();
        StartInspectionActivity start = startInspection(openStageInspections().get(), "防水验收");
        start.findViewById(R.id.img_btn_cancel).performLongClick();
        // A separate controller lets the description screen be destroyed right after save is
        // tapped, while the send is still in flight.
        ActivityController<InspectionDescriptionActivity> describe = Robolectric.buildActivity(
                InspectionDescriptionActivity.class, shadowOf(start).getNextStartedActivityForResult().intent).setup();
        ((EditText) describe.get().findViewById(R.id.edit_desc)).setText("高度1.9m");
        describe.get().findViewById(R.id.btn_topr_txt).performClick();
        describe.pause().stop().destroy();
        // 100 rounds of a 10 ms idle and a 20 ms sleep give the send time to finish on its own
        // thread. The destroyed screen must still report RESULT_CANCELED.
        for (int i = 0; i < 100; i++) {
            Screens.idle(10);
            Thread.sleep(20);
        }
        assertEquals("no answer handed back", Activity.RESULT_CANCELED, shadowOf(describe.get()).getResultCode());
    }

    @Test
    public void holdingPassOpensTheDescriptionAndLeavesTheCard() throws Exception {
        firstStageUnderWay();
        StartInspectionActivity start = startInspection(openStageInspections().get(), "防水验收");
        View pass = start.findViewById(R.id.img_btn_confirm);
        long down = SystemClock.uptimeMillis();
        // A real press: ACTION_DOWN, then an idle 100 ms past the long-press timeout, then
        // ACTION_UP with the same down time. The long press should fire and the following up must
        // not count as a pass.
        pass.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Screens.idle(ViewConfiguration.getLongPressTimeout() + 100);
        pass.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle(400);
        assertTrue(Screens.next() instanceof InspectionDescriptionActivity);
        // The held card leaves the deck, so two remain, yet on the server its status is still 0,
        // meaning unanswered.
        assertEquals("剩余2项", text(start, R.id.tv_number));
        assertEquals(0, item("卫生间闭水试验48小时无渗漏").getInt("status"));
    }

    @Test
    public void theItemListShowsAllOrOnlyThoseLeft() throws Exception {
        InspectionListActivity list = passOneFailOneThenMore();
        RecyclerView rows = awaitRows(list.findViewById(R.id.recycler_content), 4);
        // After one pass and one fail, three of the four checks are still to do.
        assertEquals("共4项，剩余3项", text(list, R.id.tv_number));
        assertEquals("强弱电管线间距不小于30cm", text(rows.getChildAt(0), R.id.tv_content));
        // Each row shows a timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(rows.getChildAt(0), R.id.tv_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        ((CompoundButton) list.findViewById(R.id.switch_compat)).setChecked(true);
        // rowCount requires both the adapter count and the laid-out child count to match, so the
        // wait covers layout as well as data.
        Screens.await("only the checks left", rowCount(rows, 3));
        assertEquals("给水管打压0.8MPa保压30分钟无渗漏", text(rows.getChildAt(0), R.id.tv_content));
        ((CompoundButton) list.findViewById(R.id.switch_compat)).setChecked(false);
        Screens.await("every check", rowCount(rows, 4));
    }

    @Test
    public void anItemsHistoryStartsItFirstOrRedoesItOnceItPassed() throws Exception {
        InspectionListActivity list = passOneFailOneThenMore();
        // Row 0 is the passed check and row 1 the failed one, in the list's own order.
        RecyclerView rows = awaitRows(list.findViewById(R.id.recycler_content), 4);

        // a failed check: its record, then start with it on top
        rows.getChildAt(1).performClick();
        InspectionDetailActivity failed = Screens.next();
        awaitRows(failed.findViewById(R.id.recycler_content), 1);
        TextView action = awaitAction(failed);
        // The failed check has one record, and the title action offers to start the inspection
        // with this check.
        assertEquals("开始巡检", action.getText().toString());
        action.performClick();
        StartInspectionActivity again = Screens.next();
        awaitCards(again);
        assertEquals("给水管打压0.8MPa保压30分钟无渗漏", topCard(again));
        assertEquals("剩余3项", text(again, R.id.tv_number));

        // a passed check is redone: it is to do again
        rows.getChildAt(0).performClick();
        InspectionDetailActivity passed = Screens.next();
        action = awaitAction(passed);
        assertEquals("重新巡检", action.getText().toString());
        action.performClick();
        StartInspectionActivity redo = Screens.awaitNext();
        awaitCards(redo);
        // Redoing the passed check resets its server status to 0 and adds a second record. It
        // comes back on top with all four checks to do.
        assertEquals("强弱电管线间距不小于30cm", topCard(redo));
        assertEquals("剩余4项", text(redo, R.id.tv_number));
        JSONObject item = item("强弱电管线间距不小于30cm");
        assertEquals(0, item.getInt("status"));
        assertEquals(2, item.getJSONArray("records").length());
    }

    @Test
    public void noStartOrRedoOnceTheStageIsCompleted() throws Exception {
        firstStageUnderWay();
        StartInspectionActivity start = startInspection(openStageInspections().get(), "防水验收");
        swipe(start, R.id.img_btn_confirm);
        awaitStatus("卫生间闭水试验48小时无渗漏", 2);
        // Marking row 1 as 2 after the answer completes the stage on the server. The list and
        // detail screens open after that change and load this state.
        project.rows[1].status = 2;
        start.findViewById(R.id.btn_topr_txt).performClick();
        InspectionListActivity list = Screens.next();
        awaitRows(list.findViewById(R.id.recycler_content), 2).getChildAt(0).performClick();
        InspectionDetailActivity detail = Screens.next();
        awaitRows(detail.findViewById(R.id.recycler_content), 1);
        // The idle gives the detail screen time to add a title action if it were going to, before
        // the test asserts there is none.
        Screens.idle(100);
        assertNull(detail.findViewById(R.id.btn_topr_txt));
    }

    // ---- how a person moves through the screens

    /** Passes the first check of 水电隐蔽验收, fails the second, then opens the list through 更多. */
    private InspectionListActivity passOneFailOneThenMore() {
        // The group then has one passed and one failed check out of four, and 更多 in the title
        // opens the item list.
        firstStageUnderWay();
        StartInspectionActivity start = startInspection(openStageInspections().get(), "水电隐蔽验收");
        swipe(start, R.id.img_btn_confirm);
        swipe(start, R.id.img_btn_cancel);
        // The second answer must reach the server before the list is opened, or the list could
        // load stale counts.
        awaitStatus("给水管打压0.8MPa保压30分钟无渗漏", 1);
        start.findViewById(R.id.btn_topr_txt).performClick();
        return Screens.next();
    }

    private ActivityController<StageInspectionActivity> openStageInspections() {
        // The detail screen counts as loaded once the address text is non-empty, and only then is
        // its first menu entry tapped.
        final NewProjectDetailActivity detail = Screens.open(
                new Intent(Screens.app(), NewProjectDetailActivity.class).putExtra("project_id", project.id));
        Screens.await("the project detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_address).length() > 0;
            }
        });
        ((ViewGroup) detail.findViewById(R.id.ll_menu_container)).getChildAt(0).performClick();
        // The started intent is read from the application shadow and built into a controller, so
        // callers can pause and resume the stage screen.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(StageInspectionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StageInspectionActivity.class, intent).setup();
    }

    private static StartInspectionActivity startInspection(StageInspectionActivity stage, String name) {
        // At least one group row must be laid out before searching. Only rows currently on screen
        // are compared by name.
        RecyclerView rows = awaitRows(stage.findViewById(R.id.recycler_content), 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.tv_card_name))) {
                // The click goes to the inner card view, since that view receives the row's click.
                rows.getChildAt(i).findViewById(R.id.cardview_item).performClick();
            }
        }
        StartInspectionActivity start = Screens.next();
        awaitCards(start);
        return start;
    }

    private static void awaitCards(final StartInspectionActivity start) {
        Screens.await("the cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The deck counts as ready once it holds at least one card view.
                return ((ViewGroup) start.findViewById(R.id.swipe_card_view)).getChildCount() > 0;
            }
        });
    }

    private static String topCard(StartInspectionActivity start) {
        ViewGroup deck = (ViewGroup) start.findViewById(R.id.swipe_card_view);
        // The last child of the deck is the card drawn on top.
        return ((TextView) deck.getChildAt(deck.getChildCount() - 1)).getText().toString();
    }

    /** Taps pass or fail and lets the top card slide out. */
    private static void swipe(StartInspectionActivity start, int button) {
        start.findViewById(button).performClick();
        // 400 ms covers the top card's slide-out so the next card and count are in place.
        Screens.idle(400);
    }

    /** Drags the card page up by half its height; returns the history list of the panel below. */
    private static RecyclerView slideUp(StartInspectionActivity start) {
        View slide = start.findViewById(R.id.slide_layout_inspection);
        // Touches go down 10 px above the bottom edge, move up by half the view's height 50 ms
        // later, and lift at the same point. For an 800 px view that is y 790, then 390, then 390.
        float x = slide.getWidth() / 2f;
        float bottom = slide.getHeight() - 10;
        long time = SystemClock.uptimeMillis();
        float[] ys = {bottom, bottom - slide.getHeight() / 2f, bottom - slide.getHeight() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], x, ys[i], 0);
            slide.dispatchTouchEvent(event);
            // Events from MotionEvent.obtain come from a pool, so each one is recycled after
            // dispatch.
            event.recycle();
        }
        Screens.idle(400);
        // The title switching to the inspection-detail text shows the panel is open.
        assertEquals(start.getString(R.string.inspection_detail_title), text(start, R.id.tv_title));
        return (RecyclerView) start.findViewById(R.id.fl_content).findViewById(R.id.recycler_content);
    }

    private static TextView awaitAction(final InspectionDetailActivity detail) {
        Screens.await("the title's action", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btn_topr_txt) != null;
            }
        });
        return (TextView) detail.findViewById(R.id.btn_topr_txt);
    }

    /** Hands a finished screen's result to the screen that asked for it, as the system would. */
    private static void returnResult(Activity from, Activity to, ShadowActivity.IntentForResult request) {
        // The source screen must have finished. Its result code and data are then replayed to the
        // asking screen with the original request intent.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void awaitFinished(final Activity screen) {
        Screens.await("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static RecyclerView awaitRows(View view, final int count) {
        final RecyclerView rows = (RecyclerView) view;
        Screens.await(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is at least count laid-out children, so callers can wait for a minimum
                // while the list keeps loading.
                return rows.getAdapter() != null && rows.getChildCount() >= count;
            }
        });
        return rows;
    }

    private static Callable<Boolean> rowCount(final RecyclerView rows, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the data and the visible rows must match, so a filtered list is only
                // accepted once it has been laid out again.
                return rows.getAdapter().getItemCount() == count && rows.getChildCount() == count;
            }
        };
    }

    private static Callable<Boolean> remaining(final RecyclerView rows, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the status text of the first group row. The wait holds until the refetch
                // has replaced the old count.
                return rows.getChildCount() > 0 && text.equals(text(rows.getChildAt(0), R.id.tv_inspection_status));
            }
        };
    }

    private static String text(Activity screen, int id) {
        // Searching the decor view also finds views placed in the window outside the content
        // layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- the stand-in's side

    private JSONObject item(String name) throws Exception {
        // Returns the check's JSON as the server holds it, including status and its records list.
        return server.inspections.item(project, name);
    }

    private void awaitStatus(final String name, final int status) {
        // The description names the check and the awaited status, so a timeout shows which answer
        // never arrived.
        Screens.await(name + " at " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return item(name).getInt("status") == status;
            }
        });
    }

    // ---- the device's pictures

    /** JPEGs on the device, newest first in its media store. */
    private static List<File> devicePictures(int count) throws Exception {
        // The permissions are granted so the gallery may read pictures. The Random seed of 7 makes
        // the noise pixels the same on every run, and the noise keeps each JPEG's bytes distinct.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Screens.app().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        Random random = new Random(7);
        // The list is static and shared across tests, so it is cleared before new files are added.
        DeviceMedia.pictures.clear();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 160; x++) {
                for (int y = 0; y < 160; y++) {
                    image.setRGB(x, y, random.nextInt(0xffffff));
                }
            }
            File file = new File(dir, "IMG_" + i + ".jpg");
            ImageIO.write(image, "jpg", file);
            DeviceMedia.pictures.add(file);
        }
        // Registers the provider under the media store's authority, so the app's picture queries
        // reach DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        return DeviceMedia.pictures;
    }

    /** The device's media store: the pictures on the device. */
    public static class DeviceMedia extends AccountJobsTest.DeviceMedia {
        /**
         * Static so the provider instance Robolectric creates sees the list filled by
         * devicePictures.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < pictures.size(); i++) {
                File file = pictures.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = MediaStore.Images.Media._ID.equals(column) ? i + 1
                            : MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? file.getName()
                            : MediaStore.Images.Media.SIZE.equals(column) ? file.length() : file.getAbsolutePath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
