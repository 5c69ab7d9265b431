package com.teltedor.buildmanager.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.view.widget.CameraSurfaceView;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteWorkTest {
    /**
     * One tile per room, clicked in this order by takeFourPhotos.
     */
    private static final int[] ROOMS = {R.id.ll_living_room, R.id.ll_bedroom, R.id.ll_kitchen, R.id.ll_bathroom};
    private StandInServer server;
    private ProjectService.Project project;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        String manager = server.accounts().addUser("13800138000", "secret1").id;
        Screens.logIn("13800138000", "secret1");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The long literal keeps the product out of int range: 100 × 86400000 is 8640000000, above
        // Integer.MAX_VALUE of 2147483647.
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 100L * 86400000));
        project = server.projects().create(manager, "张三", "13900139000", "3511", "杭州", "文一路88号",
                "阳光花园", 95, today, end, "张三的工地");
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<NewProjectDetailActivity> openDetail() {
        // The controller is returned, not just the activity, so tests can pause and resume the
        // screen to make it reload.
        return Robolectric.buildActivity(NewProjectDetailActivity.class,
                new Intent().putExtra("project_id", project.id)).setup();
    }

    /** The timeline's action button once it reads the given step of project_stage_status. */
    private static Button awaitAction(final Activity detail, int step) {
        // The step indexes project_stage_status. The tests pair stage 1 not started with step 1,
        // stage 1 started with step 2, stage 2 not started with step 3 and stage 4 started with
        // step 8.
        final String text = detail.getResources().getStringArray(R.array.project_stage_status)[step];
        // A one-element array lets the anonymous Callable hand back the button it found.
        final Button[] action = new Button[1];
        Screens.await("the action " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LinearLayout rows = (LinearLayout) detail.findViewById(R.id.ll_container);
                // Only visible buttons count, and if several rows match, the last one wins.
                for (int i = 0; i < rows.getChildCount(); i++) {
                    Button button = (Button) rows.getChildAt(i).findViewById(R.id.btn_commit);
                    if (button.getVisibility() == android.view.View.VISIBLE && text.equals(button.getText().toString())) {
                        action[0] = button;
                    }
                }
                return action[0] != null;
            }
        });
        return action[0];
    }

    /** A finger's tap: down and up on the view, as the touch screen delivers it. */
    private static void tap(android.view.View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // The tap goes through dispatchTouchEvent, so touch listeners on the view see it, which
        // performClick would skip.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle(0);
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 64×48 image is all black, because a new BufferedImage starts zeroed.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Each room: its tile opens the camera, the picture taken is confirmed and lands on the tile. */
    private void takeFourPhotos(ActivityController<SignInActivity> signIn) throws Exception {
        for (int room = 0; room < 4; room++) {
            signIn.get().findViewById(ROOMS[room]).performClick();
            CameraActivity camera = Screens.next();
            camera.findViewById(R.id.img_take_pic).performClick();
            // Lets the camera's capture callback run before the test checks whether a screen was
            // started.
            Screens.idle(100);
            if (shadowOf(Screens.app()).peekNextStartedActivity() == null) {
                // the device's camera gave no picture: hand it the bytes a camera would
                ((CameraSurfaceView) camera.findViewById(R.id.camera_view)).saveBitmap(jpeg());
            }
            CameraPhotoActivity photo = Screens.awaitNext();
            photo.findViewById(R.id.img_btn_confirm).performClick();
            assertTrue(camera.isFinishing());
            // SignInActivity is single-task: the running one comes back with the photo
            assertEquals(SignInActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
            // Pausing and resuming stands in for the single-task screen coming back to the front.
            signIn.pause().resume();
        }
    }

    private ActivityController<SignInActivity> signInFrom(Button action) {
        action.performClick();
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        // Building the screen from the recorded intent carries over the extras that the action
        // button set.
        return Robolectric.buildActivity(SignInActivity.class, intent).setup();
    }

    @Test
    public void detailShowsTheProjectAndCallsTheOwner() {
        NewProjectDetailActivity detail = openDetail().get();
        // The first timeline action appearing shows that the project data has loaded.
        awaitAction(detail, 0);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("文一路88号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("张三的工地", ((TextView) detail.findViewById(R.id.tv_building_site_name)).getText().toString());
        detail.findViewById(R.id.img_phone).performClick();
        Intent dial = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());

        LinearLayout menu = (LinearLayout) detail.findViewById(R.id.ll_menu_container);
        // Index is the menu position; position 2 is skipped, so what it opens is not checked here.
        Class<?>[] screens = {StageInspectionActivity.class, RecordActivity.class, null, AlterProjectInfoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                menu.getChildAt(i).performClick();
                assertEquals(screens[i].getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void kickOffWithFourRoomPhotos() throws Exception {
        ActivityController<NewProjectDetailActivity> detail = openDetail();
        ActivityController<SignInActivity> signIn = signInFrom(awaitAction(detail.get(), 0));

        tap(signIn.get().findViewById(R.id.btn_commit));
        // Gives a refused commit time to reach the server if it were sent, so the status check
        // below means something.
        Screens.idle(500);
        assertEquals("a commit without four photos is refused", 0, project.status);

        takeFourPhotos(signIn);
        tap(signIn.get().findViewById(R.id.btn_commit));
        final SignInActivity screen = signIn.get();
        Screens.await("the kickoff", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(1, project.status);
        // The kickoff stores all four room photos on the first row.
        assertEquals(4, project.rows[0].photosCount());

        // The detail screen reloads on resume; after the kickoff it offers step 1.
        detail.pause().resume();
        awaitAction(detail.get(), 1);
        detail.get().findViewById(R.id.img_pic1).performClick();
        Intent browse = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue(browse.getStringExtra("img_path").contains("/media/project_start/"));
    }

    @Test
    public void theFlashKeyOnACameraWithoutFlash() {
        CameraActivity camera = Screens.open(new Intent(Screens.app(), CameraActivity.class)
                .putExtra("project_id", project.id).putExtra("house_id", 1).putExtra("stage_name", "开工"));
        // The camera object is read from the view's mCamera field, because the view offers no
        // getter for it.
        Camera.Parameters parameters = ((Camera) ReflectionHelpers.getField(camera.findViewById(R.id.camera_view),
                "mCamera")).getParameters();
        parameters.remove("flash-mode"); // such a camera names no flash mode
        camera.findViewById(R.id.btn_flash_lamp).performClick();
        // With no flash mode listed, pressing the flash key leaves the mode unset.
        assertNull(parameters.getFlashMode());
        parameters.set("flash-mode", "auto"); // the test camera keeps its settings for the next test
    }

    /** The project as after its kickoff, with the stages before the given one finished. */
    private void onStage(int stage, int status) {
        // Status 1 means kicked off. The stages before the given one are marked 2, and that stage
        // gets the given status; onStage(1, 0), for example, leaves rows[0] at 2 and rows[1] at 0.
        project.status = 1;
        project.current = stage;
        for (int i = 0; i < stage; i++) {
            project.rows[i].status = 2;
        }
        project.rows[stage].status = status;
    }

    @Test
    public void startTheNextStage() {
        onStage(1, 0);
        ActivityController<NewProjectDetailActivity> detail = openDetail();
        awaitAction(detail.get(), 1).performClick();
        awaitAction(detail.get(), 2);
        // Pressing the action on a waiting stage sets its row to 1, and the timeline moves on to
        // the next step text.
        assertEquals(1, project.rows[1].status);
    }

    @Test
    public void aFinishedStageWithTwoPhotosShowsTwo() {
        onStage(2, 0);
        for (String room : new String[]{"客厅", "卧室"}) {
            project.rows[1].photos.add(new ProjectService.Photo(server.url() + "/media/" + room + ".jpg", room, "2018-03-02"));
        }
        NewProjectDetailActivity detail = openDetail().get();
        awaitAction(detail, 3);
        android.view.View stage1 = ((LinearLayout) detail.findViewById(R.id.ll_container)).getChildAt(1);
        assertEquals(android.view.View.VISIBLE, stage1.findViewById(R.id.img_pic2).getVisibility());
        // The third photo slot is INVISIBLE rather than GONE, so it keeps its space in the row.
        assertEquals(android.view.View.INVISIBLE, stage1.findViewById(R.id.img_pic3).getVisibility());
    }

    private SignInActivity finishWithPhotos(int stage, int step) throws Exception {
        // The stage is started (status 1), so its action leads to a sign-in that needs four
        // photos.
        onStage(stage, 1);
        ActivityController<SignInActivity> signIn = signInFrom(awaitAction(openDetail().get(), step));
        takeFourPhotos(signIn);
        tap(signIn.get().findViewById(R.id.btn_commit));
        // The screen is returned without waiting, because callers wait for the completion screen
        // themselves.
        return signIn.get();
    }

    @Test
    public void finishAStage() throws Exception {
        SignInActivity signIn = finishWithPhotos(1, 2);
        StageCompleteActivity complete = Screens.awaitNext();
        assertTrue(signIn.isFinishing());
        assertEquals(2, project.rows[1].status);
        // Finishing stage 1 marks its row 2 and moves the current stage to 2.
        assertEquals(2, project.current);
        assertTrue(((TextView) complete.findViewById(R.id.tv_stage_name)).getText().toString().contains("水电"));
        complete.findViewById(R.id.btn_topr_txt).performClick();
        assertTrue(complete.isFinishing());
    }

    @Test
    public void finishTheLastStage() throws Exception {
        // Stage 4 is the last row, so finishing it also sets the project status to 2.
        finishWithPhotos(4, 8);
        StageCompleteActivity complete = Screens.awaitNext();
        assertEquals("the project is finished", 2, project.status);
        assertEquals("张三的工地 竣工啦", ((TextView) complete.findViewById(R.id.tv_project_live)).getText().toString());
        complete.findViewById(R.id.img_wechat).performClick();
        assertEquals(complete.getString(R.string.share_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        complete.findViewById(R.id.btn_topr_txt).performClick();
        // Closing the completion screen after the last stage goes back to the main screen.
        assertEquals(NewMainActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());

        final ProjectCompletedActivity completed = Screens.open(new Intent(Screens.app(), ProjectCompletedActivity.class));
        Screens.await("the finished project among the completed ones", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) completed.findViewById(R.id.gp_recycle_view);
                // The adapter may still be null while the list loads; exactly one item means the
                // one finished project is listed.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
    }
}
