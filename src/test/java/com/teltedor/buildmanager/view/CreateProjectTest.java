/*
 * Exercises project creation end to end against a server started fresh for each test, with a
 * logged-in manager account. The long test runs from the main screen's add button through the
 * form, the city picker and its result, and the save. It then covers the success page's WeChat
 * share, the stage schedule and the project detail, and returns to main, where the project list
 * reloads. Other tests cover form validation, the date-range alerts, a device model whose picker
 * commits only on confirm, and CityLayoutPresenter reading its assets off the main thread. Helpers
 * fill fields by id and drive the picker's DialogFragment.
 */
package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.contract.CityLayoutContract;
import com.teltedor.buildmanager.model.CityModel;
import com.teltedor.buildmanager.presenter.CityLayoutPresenter;
import com.teltedor.buildmanager.view.fragment.CreateProjectInfoFragment;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateProjectTest {
    private StandInServer server;
    /**
     * Id of the account created in setUp. The saved project's manager must equal it.
     */
    private String manager;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, stopped in tearDown, so a project saved by one test never
        // shows up in another. The account has to exist before logIn can succeed.
        server = Screens.startServer();
        manager = server.accounts().addUser("13800138000", "secret1").id;
        Screens.logIn("13800138000", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CreateProjectActivity openCreate() {
        return Screens.open(new Intent(Screens.app(), CreateProjectActivity.class));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every text field the form needs except the city and the dates. The phone is a
     * parameter so a test can pass a malformed one.
     */
    private static void fill(CreateProjectActivity create, String phone) {
        type(create, R.id.edit_user_name, "张三");
        type(create, R.id.edit_phone, phone);
        type(create, R.id.edit_detail_info, "文一路88号");
        type(create, R.id.edit_site_name, "张三的工地");
        type(create, R.id.edit_square_meter, "95");
        type(create, R.id.edit_apartment_name, "阳光花园");
    }

    private static void save(CreateProjectActivity create) {
        // The top-right text button is the form's save action.
        create.findViewById(R.id.btn_topr_txt).performClick();
    }

    /** Picks a date in the picker the date row opens; the picker closes itself. */
    private static void pickDate(CreateProjectActivity create, int row, Calendar date) {
        // Clicking the date row opens the picker. The idle lets the fragment transaction commit so
        // the fragment managers below can find it.
        create.findViewById(row).performClick();
        Screens.idle(0);
        DialogFragment picker = null;
        // Searches each top-level fragment's manager for DialogFragment instances and keeps the
        // last match found.
        for (android.support.v4.app.Fragment f : create.getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : f.getFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    picker = (DialogFragment) child;
                }
            }
        }
        DatePicker datePicker = Screens.find(picker.getDialog().getWindow().getDecorView(), DatePicker.class);
        // DatePicker takes Calendar's zero-based month as it is, so no month conversion is needed.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The idle lets the picker's change listener and its own dismissal run before callers read
        // the form.
        Screens.idle(0);
    }

    private static Calendar daysFromToday(int days) {
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls over months and years, so, for example, 120 days from a late-year
        // date lands correctly in the next year.
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void createProjectThenSeeItsScheduleDetailAndList() throws Exception {
        // setup runs create, start and resume. The 500 ms idle lets the main screen's first load
        // finish before the add button is tapped.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        Screens.idle(500);
        main.get().findViewById(R.id.btn_topr_img).performClick();
        // Pausing and stopping main puts it in the background, so main.restart().resume() at the
        // end triggers the reload the test checks.
        main.pause().stop();
        final CreateProjectActivity create = Screens.next();
        fill(create, "13900139000");

        create.findViewById(R.id.ll_city).performClick();
        // The city screen is started for a result. This request intent is later passed back to
        // receiveResult with the city screen's result code and data.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        final SelectCityActivity cities = Screens.open(pick);
        // The city list loads asynchronously, so the test waits for a nonzero item count before
        // scanning row views.
        Screens.await("the cities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) cities.findViewById(R.id.recycler_content);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        RecyclerView list = (RecyclerView) cities.findViewById(R.id.recycler_content);
        // This extra idle lets the RecyclerView lay out its rows, because only laid-out children
        // are scanned for 宁波.
        Screens.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView city = (TextView) list.getChildAt(i).findViewById(R.id.tv_city_name);
            if ("宁波".equals(city.getText().toString())) {
                city.performClick();
            }
        }
        // Tapping a city must finish the picker. receiveResult then delivers that result to the
        // create screen as the system would, which fills the city row.
        assertTrue(cities.isFinishing());
        shadowOf(create).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("宁波", text(create, R.id.tv_city_name));

        save(create);
        // Saving is asynchronous. The success page counts as shown once its btn_look_detail view
        // exists.
        Screens.await("the success page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.findViewById(R.id.btn_look_detail) != null;
            }
        });
        ProjectService.Project project = server.projects().project(100);
        assertEquals(manager, project.manager);
        // The stored fields are joined with spaces so that one assertion shows every mismatch at
        // once. The city id and city name come from the chosen city, not from fill.
        assertEquals("张三 13900139000 3512 宁波 文一路88号 阳光花园 95 张三的工地",
                project.username + " " + project.mobile + " " + project.cityId + " " + project.cityName + " "
                        + project.address + " " + project.blockName + " " + project.area + " " + project.siteName);

        create.findViewById(R.id.tv_weixin_share).performClick();
        // The share must carry image data and report success through a toast.
        assertNotNull(ShareSDK.getPlatform(Wechat.NAME).getLastShared().getImageData());
        assertEquals(create.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.btn_look_detail).performClick();
        final StageScheduleActivity schedule = Screens.next();
        // Opening the detail finishes the create screen, so back never returns to the filled form.
        assertTrue(create.isFinishing());
        // The schedule loads asynchronously and must end up with exactly four stages.
        Screens.await("the four stages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView stages = (RecyclerView) schedule.findViewById(R.id.recycler_content);
                return stages.getAdapter() != null && stages.getAdapter().getItemCount() == 4;
            }
        });
        // The schedule's top-right text action leads on to NewProjectDetailActivity.
        schedule.findViewById(R.id.btn_topr_txt).performClick();
        assertEquals(NewProjectDetailActivity.class, Screens.next().getClass());

        // back on the projects tab, the list has reloaded by itself
        main.restart().resume();
        final RecyclerView projects = (RecyclerView) main.get().findViewById(R.id.gp_recycle_view);
        // Exactly one item is required, since this server holds only the project created here.
        Screens.await("the new project in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return projects.getAdapter() != null && projects.getAdapter().getItemCount() == 1;
            }
        });
    }

    @Test
    public void theCitiesAreReadOffTheMainThread() {
        // A one-element array lets the anonymous ContextWrapper record the calling thread, because
        // captured locals must be final.
        final Thread[] readOn = new Thread[1];
        final List<CityModel> shown = new ArrayList<>();
        // Overriding getAssets records which thread reads the city asset file. assertNotSame then
        // requires that thread to differ from the main looper's thread.
        Context context = new ContextWrapper(Screens.app()) {
            @Override
            public AssetManager getAssets() {
                readOn[0] = Thread.currentThread();
                return super.getAssets();
            }
        };
        new CityLayoutPresenter(context, new CityLayoutContract.CityLayoutView() {
            @Override
            public void displayLayout(List<CityModel> cities) {
                shown.addAll(cities);
            }
        }).loadCities();
        // displayLayout may be called from a background or posted callback, so the test polls
        // until at least one city has arrived.
        Screens.await("the cities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.isEmpty();
            }
        });
        assertNotSame(Looper.getMainLooper().getThread(), readOn[0]);
    }

    @Test
    public void saveRefusesAnIncompleteFormAndAMalformedPhone() {
        CreateProjectActivity create = openCreate();
        // With only the name filled in, save shows the generic incomplete-form toast before any
        // phone check runs.
        type(create, R.id.edit_user_name, "张三");
        save(create);
        assertEquals(create.getString(R.string.add_project_next_alert), ShadowToast.getTextOfLatestToast());
        // A ten-digit number, one digit short of the eleven used in valid calls, trips the phone
        // check once every other field is filled.
        fill(create, "1390013900");
        save(create);
        assertEquals(create.getString(R.string.add_project_phone_error), ShadowToast.getTextOfLatestToast());
        // The idle gives any request a chance to reach the server before the test asserts that
        // nothing was saved.
        Screens.idle(500);
        assertNull("nothing is sent", server.projects().project(100));
    }

    @Test
    public void datesMustBeFromTodayAndTenToThreeHundredDaysApart() {
        CreateProjectActivity create = openCreate();
        View alert = create.findViewById(R.id.tv_alert_content);
        // A start date of yesterday raises the start alert and makes the alert row visible.
        pickDate(create, R.id.ll_start_date, daysFromToday(-1));
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(create.getString(R.string.add_project_alert_start), text(create, R.id.tv_alert_content));

        // Five days out falls below the ten-day minimum named by the test, 301 days exceeds the
        // three-hundred-day maximum, and 120 days later lies between the two.
        pickDate(create, R.id.ll_end_date, daysFromToday(5));
        assertEquals(create.getString(R.string.add_project_min_day), text(create, R.id.tv_alert_content));
        pickDate(create, R.id.ll_end_date, daysFromToday(301));
        assertEquals(create.getString(R.string.add_project_max_day), text(create, R.id.tv_alert_content));
        fill(create, "13900139000");
        // Saving while the range is refused must send nothing, even with every text field valid.
        save(create);
        Screens.idle(500);
        assertNull("a refused date range is not sent", server.projects().project(100));

        pickDate(create, R.id.ll_end_date, daysFromToday(120));
        assertEquals(View.GONE, alert.getVisibility());
        // Locale.US keeps the digits ASCII whatever the default locale is, so the expected string
        // matches the row's format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(daysFromToday(120).getTime()),
                text(create, R.id.tv_end_date));
    }

    @Test
    public void onThePhoneWhosePickerHasButtonsTheDateWaitsForConfirm() {
        // Setting this build model before the screen opens selects the picker variant with
        // buttons. On that variant, updateDate alone leaves the end date unchanged until
        // tv_date_confirm in the latest dialog is tapped.
        ShadowBuild.setModel("SM-N9002");
        CreateProjectActivity create = openCreate();
        String before = text(create, R.id.tv_end_date);
        pickDate(create, R.id.ll_end_date, daysFromToday(120));
        assertEquals(before, text(create, R.id.tv_end_date));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_date_confirm).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(daysFromToday(120).getTime()),
                text(create, R.id.tv_end_date));
    }
}
