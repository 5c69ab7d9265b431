/*
 * Tests the project edit, settings and schedule screens end to end against a fresh server with one
 * logged-in manager and one project dated from today. Screens are driven through Robolectric
 * ActivityControllers, and results are read back from the server's project object, whose fields
 * the server updates in place. Background answers are awaited with Screens.await before any
 * assertion. The schedule tests lay out EditDateActivity at a fixed size before it loads, so its
 * timeline has a pixel step per day, and read that step by reflection to turn touch drags into
 * whole days.
 */
package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectEditTest {
    private StandInServer server;
    private ProjectService.Project project;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server that tearDown stops, so one test's edits or deletes never
        // reach another.
        server = Screens.startServer();
        String manager = server.accounts().addUser("13800138000", "secret1").id;
        // The account has to exist on the server before logIn can succeed.
        Screens.logIn("13800138000", "secret1");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The contract runs from today to 40 days later; the 40L keeps the product in long,
        // because 40 * 86400000 = 3456000000 is more than an int can hold.
        project = server.projects().create(manager, "张三", "13900139000", "3511", "杭州", "文一路88号", "阳光花园", 95,
                format.format(new Date()), format.format(new Date(System.currentTimeMillis() + 40L * 86400000)), "张三的工地");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the edit screen and waits until the name field shows the owner's name, which means the
     * project has loaded into the form.
     */
    private ActivityController<AlterProjectInfoActivity> openEdit() {
        ActivityController<AlterProjectInfoActivity> edit = Robolectric.buildActivity(AlterProjectInfoActivity.class,
                new Intent().putExtra("project_id", project.id)).setup();
        final AlterProjectInfoActivity screen = edit.get();
        Screens.await("the project's fields", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张三".equals(text(screen, R.id.edit_user_name));
            }
        });
        // The controller is returned rather than the activity, so callers can pause and resume the
        // screen.
        return edit;
    }

    /**
     * Screens close only after the server answers, so this polls isFinishing instead of checking
     * it once.
     */
    private static void awaitFinished(final Activity screen) {
        Screens.await(screen.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void editTheProject() {
        // The detail is opened before the edit screen, so it can be brought back later to show the
        // change.
        ActivityController<NewProjectDetailActivity> detail = Robolectric.buildActivity(NewProjectDetailActivity.class,
                new Intent().putExtra("project_id", project.id)).setup();
        AlterProjectInfoActivity edit = openEdit().get();
        assertEquals("95", text(edit, R.id.edit_square_meter));
        ((EditText) edit.findViewById(R.id.edit_square_meter)).setText("0");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.add_project_next_alert), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edit_square_meter)).setText("120");
        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("李四");
        // With valid values the save goes through, and the screen closes once the server has
        // answered.
        edit.findViewById(R.id.btn_save).performClick();
        awaitFinished(edit);
        // The server changed the same project object this test holds, so its fields show the saved
        // values directly.
        assertEquals("李四 120", project.username + " " + project.area);

        final NewProjectDetailActivity screen = detail.get();
        // Pausing and resuming the detail makes it reload, and the wait below checks that the new
        // name appears.
        detail.pause().resume();
        Screens.await("the detail showing the change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "李四".equals(text(screen, R.id.tv_user_name));
            }
        });
    }

    @Test
    public void deleteTheProject() {
        NewProjectDetailActivity detail = Robolectric.buildActivity(NewProjectDetailActivity.class,
                new Intent().putExtra("project_id", project.id)).setup().get();
        AlterProjectInfoActivity edit = openEdit().get();
        // On the edit screen the top-right image button deletes the project.
        edit.findViewById(R.id.btn_topr_img).performClick();
        awaitFinished(edit);
        assertNull(server.projects().project(project.id));
        // Deleting from the edit screen also closes the detail screen that was opened before it.
        assertTrue("the detail closes", detail.isFinishing());
    }

    @Test
    public void projectSettingsEditAndDelete() {
        ProjectSettingActivity settings = Robolectric.buildActivity(ProjectSettingActivity.class,
                new Intent().putExtra("project_id", project.id)).setup().get();
        // Gives the settings list time to bind its rows before the first row is clicked.
        Screens.idle(100);
        android.support.v7.widget.RecyclerView items = (android.support.v7.widget.RecyclerView) settings.findViewById(R.id.recycler_content);
        // Only the intent of the started screen is checked, because Robolectric records it and
        // does not open it.
        items.getChildAt(0).performClick();
        assertEquals(AlterProjectInfoActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btn_delete).performClick();
        awaitFinished(settings);
        assertNull(server.projects().project(project.id));
    }

    @Test
    public void aClosedScreenTakesNoLateAnswer() {
        ActivityController<ProjectSettingActivity> settings = Robolectric.buildActivity(ProjectSettingActivity.class,
                new Intent().putExtra("project_id", project.id)).setup();
        TimestampGate.getInstance().setTimestamp(0, true);
        settings.get().findViewById(R.id.btn_delete).performClick();
        // The screen is destroyed right after the delete is sent, so the server's answer arrives
        // after the screen is gone.
        settings.pause().stop().destroy();
        Screens.await("the server's delete", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.projects().project(project.id) == null;
            }
        });
        // Extra idle time lets any late callback run before the gate is checked.
        Screens.idle(500);
        assertFalse("the closed screen's presenter let its request go", TimestampGate.getInstance().markOnce(0));
    }

    private static EditDateActivity awaitSchedule(final EditDateActivity screen) {
        Screens.await("the schedule", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The schedule counts as loaded once its private lists field is set; renaming that
                // field breaks this wait.
                return ReflectionHelpers.getField(screen, "lists") != null;
            }
        });
        return screen;
    }

    /** The schedule screen as a device shows it: laid out before the network answers. */
    private static EditDateActivity openSchedule(Intent intent) {
        // Only create is run at first, so the view can be measured and laid out before start and
        // resume trigger the load.
        ActivityController<EditDateActivity> controller = Robolectric.buildActivity(EditDateActivity.class, intent).create();
        View decor = controller.get().getWindow().getDecorView();
        // An exact 480x800 pixel size gives the timeline a real width, from which the per-day step
        // is worked out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return awaitSchedule(controller.start().resume().visible().get());
    }

    private EditDateActivity openSchedule() {
        return openSchedule(new Intent(Screens.app(), EditDateActivity.class).putExtra("project_id", project.id));
    }

    /** Drags the selected boundary to the left by the given number of one-day steps. */
    private static void drag(EditDateActivity screen, int days) {
        // offsetSpace is read by reflection as the number of pixels one day takes on the timeline.
        int step = ReflectionHelpers.getField(screen, "offsetSpace");
        View timeline = screen.findViewById(R.id.ll_content);
        long now = SystemClock.uptimeMillis();
        // The gesture starts at x=200; a positive days value moves left, so with a 12-pixel step
        // and days=1 the finger ends at x=188, and a negative value moves right.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200 - step * days, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 200 - step * days, 10, 0));
        // Runs the work the gesture posted, so the selection has moved before the caller commits.
        Screens.idle(0);
    }

    @Test
    public void moveAStageBoundaryAndCommit() {
        ActivityController<AlterProjectInfoActivity> edit = openEdit();
        final View stage2 = edit.get().findViewById(R.id.include_stage_2);
        final String before = text(stage2, R.id.tv_date);
        long end1 = project.rows[1].end;
        long start2 = project.rows[2].start;
        edit.get().findViewById(R.id.tv_alter_date).performClick();
        // The edit screen is paused while the schedule sits above it, and is resumed later so that
        // it reloads.
        edit.pause();
        // Opens the schedule from the intent that the edit screen started, so it gets the same
        // project id.
        EditDateActivity schedule = openSchedule(shadowOf(Screens.app()).getNextStartedActivity());

        // This button selects the boundary between stages 1 and 2; a one-step drag moves the end
        // of stage 1 and the start of stage 2 by one day each.
        schedule.findViewById(R.id.img_btn2).performClick();
        drag(schedule, 1);
        schedule.findViewById(R.id.tv_commit).performClick();
        awaitFinished(schedule);
        assertEquals(end1 + 1, project.rows[1].end);
        assertEquals(start2 + 1, project.rows[2].start);

        // Resuming the edit screen reloads the project, so stage 2's date text must change from
        // what it was before.
        edit.resume();
        Screens.await("the new dates on the edit screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(text(stage2, R.id.tv_date));
            }
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void key(Fragment keyboard, int id) {
        keyboard.getView().findViewById(id).performClick();
    }

    @Test
    public void restDaysBeforeAStage() {
        EditDateActivity schedule = openSchedule();
        schedule.findViewById(R.id.img_btn2).performClick();
        schedule.findViewById(R.id.tv_rest_time).performClick();
        Screens.idle(0);
        Fragment keyboard = schedule.getSupportFragmentManager().findFragmentById(R.id.fm_body);
        // Two nines make 99 rest days, which is refused with a too-large toast.
        key(keyboard, R.id.tv_number_nine);
        key(keyboard, R.id.tv_number_nine);
        key(keyboard, R.id.tv_confirm);
        assertEquals("空窗期设置过大", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 9; i++) {
            key(keyboard, R.id.tv_number_nine); // eleven nines, more than an int holds
        }
        // The toast is cleared so the next assertion sees a new toast and not the one left by the
        // 99.
        ShadowToast.reset();
        key(keyboard, R.id.tv_confirm);
        assertEquals("空窗期设置过大", ShadowToast.getTextOfLatestToast());
        // Eleven clears remove all eleven typed digits, so the 2 that follows is read on its own.
        for (int i = 0; i < 11; i++) {
            key(keyboard, R.id.tv_clear);
        }
        key(keyboard, R.id.tv_number_two);
        key(keyboard, R.id.tv_confirm);
        long end1 = project.rows[1].end;
        long start2 = project.rows[2].start;
        schedule.findViewById(R.id.tv_commit).performClick();
        awaitFinished(schedule);
        // The rest days are taken from the end of stage 1, so it ends two days earlier while stage
        // 2 keeps its start.
        assertEquals("two rest days before the second stage", end1 - 2, project.rows[1].end);
        assertEquals(start2, project.rows[2].start);

        // Marking stage 1 completed makes the same boundary refuse rest days when the schedule is
        // reopened.
        project.rows[1].status = 2;
        schedule = openSchedule();
        schedule.findViewById(R.id.img_btn2).performClick();
        schedule.findViewById(R.id.tv_rest_time).performClick();
        assertEquals("a completed stage keeps its dates", "该阶段无法设置空窗期", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the rest-days keyboard of the selected point, types the keys and confirms. */
    private static void restDays(EditDateActivity schedule, int... keys) {
        schedule.findViewById(R.id.tv_rest_time).performClick();
        Screens.idle(0);
        Fragment keyboard = schedule.getSupportFragmentManager().findFragmentById(R.id.fm_body);
        for (int id : keys) {
            key(keyboard, id);
        }
        key(keyboard, R.id.tv_confirm);
    }

    @Test
    public void restDaysAfterTheContractStartMoveTheFirstStage() {
        long start1 = project.rows[1].start;// one day after the contract start
        EditDateActivity schedule = openSchedule();
        // With no boundary selected, the rest days go after the contract start: start1 is contract
        // start + 1 and three rest days give contract start + 3, which is start1 + 2.
        restDays(schedule, R.id.tv_clear, R.id.tv_number_three);
        schedule.findViewById(R.id.tv_commit).performClick();
        awaitFinished(schedule);
        assertEquals("three days after the contract start", start1 + 2, project.rows[1].start);
    }

    @Test
    public void aBoundaryDraggedOntoTheStageStartKeepsItsRestDays() {
        long start1 = project.rows[1].start;
        EditDateActivity schedule = openSchedule();
        schedule.findViewById(R.id.img_btn2).performClick();
        restDays(schedule, R.id.tv_clear, R.id.tv_number_two);
        // A 60-day drag to the right pushes the boundary onto stage 1's start, so its end becomes
        // start1 and stage 2 follows after the two rest days, at start1 + 1 + 2.
        drag(schedule, -60);
        schedule.findViewById(R.id.tv_commit).performClick();
        awaitFinished(schedule);
        assertEquals(start1, project.rows[1].end);
        assertEquals("two rest days, then the second stage", start1 + 3, project.rows[2].start);
    }

    @Test
    public void aScheduleInItsLastStageSelectsTheContractEnd() {
        // With stages 1 to 3 completed and stage 4 under way, the schedule opens with the contract
        // end as its right-hand point.
        for (int i = 1; i <= 3; i++) {
            project.rows[i].status = 2;
        }
        project.rows[4].status = 1;
        EditDateActivity schedule = openSchedule();
        Screens.idle(0);
        assertEquals("合同结束", text(schedule, R.id.tv_right_name));
    }

    @Test
    public void resetTheSchedule() {
        long end1 = project.rows[1].end;
        // Stage 1 is cut short by three days on the server; the reset must spread the dates back
        // to the original end.
        project.rows[1].end -= 3;
        EditDateActivity schedule = openSchedule();
        schedule.findViewById(R.id.tv_reset).performClick();
        final long expected = end1;
        Screens.await("the project's dates spread again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return project.rows[1].end == expected;
            }
        });
    }

    @Test
    public void aScheduleThatCannotLoadWarnsAndCloses() {
        // No project with id 999 exists, so the screen shows the not-found toast and closes on its
        // own.
        EditDateActivity schedule = Robolectric.buildActivity(EditDateActivity.class,
                new Intent().putExtra("project_id", 999)).setup().get();
        awaitFinished(schedule);
        assertEquals("工地不存在", ShadowToast.getTextOfLatestToast());
    }
}
