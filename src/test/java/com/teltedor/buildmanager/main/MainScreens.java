package com.teltedor.buildmanager.main;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.account.UrlHelper;
import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.buildmanager.util.TimestampGate;
import com.teltedor.buildmanager.view.NewMainActivity;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The main screen's tests: a manager logged in on the stand-in, the server's own data, and what a row shows. */
abstract class MainScreens {
    /**
     * The manager's login phone; the mine tab shows it as the user's name.
     */
    static final String PHONE = "13800138000";

    StandInServer server;
    String manager;

    @Before
    public void startAsManager() throws Exception {
        server = Screens.startServer();
        manager = logIn(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A manager who logged in earlier, on a phone whose app starts afresh. */
    private static String logIn(StandInServer server) {
        // All ten gate slots, 0 to 9, get the call ProjectListTest uses to mark a change, so the
        // app starts afresh.
        for (int slot = 0; slot < 10; slot++) {
            TimestampGate.getInstance().setTimestamp(slot, false);
        }
        server.accounts().addUser(PHONE, "secret1");
        Screens.logIn(PHONE, "secret1");
        // Storage access is granted up front, so screens that need it find it granted.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return server.accounts().user(PHONE).id;
    }

    static NewMainActivity openMain() {
        // Opens the main screen through its router URI, the same way a link does.
        return Screens.open(new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.teltedor.buildmanager", "main")));
    }

    /** A site of the manager as the server keeps it; day offsets count from today. */
    static ProjectService.Project project(StandInServer server, String manager, String site, int startDay, int endDay) {
        // Owner, address and area are fixed; only the manager, the site name and the dates vary.
        return server.projects().create(manager, "张三", PHONE, "3511", "杭州", "文一路88号", "阳光花园", 95,
                day(startDay), day(endDay), site);
    }

    private static String day(int offset) {
        // 24L keeps the math in long: -100 days is -8,640,000,000 ms, which is out of int range.
        // Locale.US keeps the digits ASCII.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000));
    }

    /** The server's project moved on: kicked off and working on a stage (1..4), or finished (5). */
    static void reach(ProjectService.Project p, int stage) {
        // Stage 5 gives status 2 with current capped at 4. Stage 2 gives rows 0 and 1 done (2),
        // row 2 running (1), and rows 3 and 4 waiting (0).
        p.status = stage > 4 ? 2 : 1;
        p.current = Math.min(stage, 4);
        for (int i = 0; i < 5; i++) {
            p.rows[i].status = i < stage ? 2 : i == stage ? 1 : 0;
        }
    }

    /** An owner asks the manager for a consultation on the WeChat page. */
    static void consult(StandInServer server, String manager, String name, String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/wechat/api/consultation").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only the name is URL-encoded, since it is Chinese. An empty head_img_url means the
            // request carries no picture.
            out.write(("manager_id=" + manager + "&user_name=" + URLEncoder.encode(name, "UTF-8") + "&mobile=" + mobile
                    + "&head_img_url=").getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // Anything but code 10000 in the reply fails the test with the full body.
        if (!body.toString("UTF-8").contains("\"code\":10000")) {
            throw new AssertionError(body.toString("UTF-8"));
        }
    }

    static void tab(NewMainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.include_bottom)).getChildAt(position).performClick();
        // Lets the tab switch settle before the caller looks at the screen.
        Screens.idle(100);
    }

    /** The texts of one view of each row, as the list binds them. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list without an adapter yields no rows.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binds each item into a fresh holder, so rows off screen are read too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the list shows these rows (one view's text each), in this order. */
    static void awaitRows(final RecyclerView list, final int id, String... expected) {
        final List<String> wanted = Arrays.asList(expected);
        try {
            Screens.await("rows " + wanted, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Equal only for the same texts in the same order.
                    return list.getAdapter() != null && rows(list, id).equals(wanted);
                }
            });
        } catch (AssertionError e) {
            // Replaces the timeout error with the rows actually shown.
            throw new AssertionError("rows " + rows(list, id) + ", wanted " + wanted);
        }
    }

    /** The row the list shows at a position, once laid out. */
    static View row(final RecyclerView list, final int position) {
        Screens.await("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder stays null until the row is laid out.
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The class of the screen the app asked to open last, as the system resolves its intent. */
    static String nextScreen() {
        Intent next = shadowOf(Screens.app()).getNextStartedActivity();
        // Resolving also covers intents that name no component, such as router URIs.
        return Screens.app().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    /** Waits until the app has shown this text in a toast. */
    static void awaitToast(int text) {
        Screens.awaitToast(Screens.app().getString(text));
    }
}
