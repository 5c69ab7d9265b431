package com.teltedor.buildmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;
import com.teltedor.buildmanager.Screens;
import com.teltedor.standin.ProjectService;
import com.teltedor.standin.StandInServer;

import org.junit.After;
import org.junit.Before;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * A logged-in site manager with a project of the stand-in, its detail screens, and the WeChat side of an owner.
 */
public abstract class SiteJobs {
    /**
     * Milliseconds in one day: 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;
    protected StandInServer server;
    protected ProjectService.Project project;

    /** The project's first and last day. */
    protected String[] dates() {
        // This is a fixed default range. Subclasses override it to place the project around today.
        return new String[]{"2018-03-01", "2018-06-30"};
    }

    @Before
    public void startSite() throws Exception {
        server = Screens.startServer();
        server.accounts().addUser("13800138000", "secret1");
        Screens.logIn("13800138000", "secret1");
        project = server.projects().create(server.accounts().user("13800138000").id, "张三", "13900139000", "3511", "杭州",
                "文一路88号3幢502", "阳光花园", 95, dates()[0], dates()[1], "张三的工地");
    }

    @After
    public void stopSite() {
        server.stop();
    }

    static String day(int fromToday) {
        // DAY is long, so fromToday * DAY never overflows int. For example, day(30) is now plus
        // 2,592,000,000 ms, formatted in Locale.US so the digits stay ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + fromToday * DAY));
    }

    /** Every row done, with a photo of each room per row, as the stage screens leave a finished project. */
    void finish() {
        // Status 2 on the project and on each row is the finished value the stage tests assert.
        project.status = 2;
        project.current = 4;
        for (ProjectService.Row row : project.rows) {
            row.status = 2;
            for (String room : new String[]{"客厅", "卧室", "厨房", "卫生间"}) {
                row.photos.add(new ProjectService.Photo(server.url() + "/media/" + row.id + room + ".jpg", room, "2018-03-01 09:00:00"));
            }
        }
    }

    /** A detail screen of the project, once its data has arrived. */
    static <T extends Activity> T detail(Class<T> type, int projectId) {
        final T detail = Screens.open(new Intent(Screens.app(), type).putExtra("project_id", projectId));
        Screens.await("the project's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail counts as loaded once the address text is non-empty.
                return ((TextView) detail.findViewById(R.id.tv_address)).getText().length() > 0;
            }
        });
        return detail;
    }

    static void menu(Activity detail, int position) {
        ((LinearLayout) detail.findViewById(R.id.ll_menu_container)).getChildAt(position).performClick();
    }

    /** An owner opens a link in WeChat; after the grant WeChat names him to the page. Returns the page. */
    String openInWechat(String link, String openid, String nickname) throws Exception {
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + url.getFile() + "&openid=" + openid
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&headimgurl=").openConnection();
        try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole body a single token.
            return text.useDelimiter("\\A").next();
        }
    }
}
