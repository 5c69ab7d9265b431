package com.teltedor.buildmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brasavik.account.R;
import com.brasavik.account.UrlHelper;
import com.brasavik.account.model.UserInfo;
import com.brasavik.account.session.UserSession;
import com.brasavik.common.net.ApiClient;
import com.teltedor.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens screens the way the system would: an explicit intent as is, a router link through the manifest's filters.
 */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process (its statics as the app finds them at start) and the stand-in server it talks to. */
    public static StandInServer startServer() throws IOException {
        // Resetting the session and both tokens before the server starts gives each run the
        // logged-out state of a fresh process.
        UserSession.setUser(new UserInfo());
        ApiClient.accessToken = "";
        ApiClient.refreshToken = "";
        return StandInServer.start();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        // Explicit intents keep their component; implicit ones, such as router links, resolve
        // through the manifest's intent filters.
        if (intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            // An unmatched link fails the test here rather than surfacing later as a null.
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            // This writes the resolved class into the caller's intent.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app asked to open last, opened; null when it asked for none. */
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : Screens.<T>open(intent);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, Callable<Boolean> condition) {
        // A wall-clock deadline of 15 seconds, because looper time only moves when idled.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                // Idling runs posted main-thread work; sleeping gives background threads real time
                // to deliver. Either one alone can stall.
                idle(10);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to ask for a new screen, then opens it. */
    public static <T extends Activity> T awaitNext() {
        await("a new screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peek, not get, so next() can still take the intent.
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        return next();
    }

    public static void awaitToast(final String text) {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts; a matching one followed by another never satisfies
                // this.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs an account of the stand-in in on the login screen; the screens it opens then are dropped. */
    public static void logIn(String phone, String password) {
        // Opened by router link, so login resolves the same way an outside link would.
        Activity login = open(new Intent(Intent.ACTION_VIEW, UrlHelper.buildRouterUri("com.brasavik.account", "login")));
        ((EditText) login.findViewById(R.id.account_edit_username)).setText(phone);
        ((EditText) login.findViewById(R.id.account_edit_password)).setText(password);
        login.findViewById(R.id.account_btn_login).performClick();
        await("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.isLoggedIn();
            }
        });
        // Finishing and draining the started-activity queue keeps screens the login opened out of
        // the caller's next().
        login.finish();
        // Each call removes one intent; the loop ends once the queue is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // not part of what the caller looks at
        }
    }

    /** The first view of a type under a root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth first, root included; null when nothing under the root matches.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void savePng(Activity activity, File file) throws IOException {
        // Runs work already due so the screen is drawn in its current state.
        idle(0);
        View decor = activity.getWindow().getDecorView();
        // A decor that was never laid out reports 0; 480x800 is used then.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        // Exact measure and layout at the chosen size, so views that were never laid out still
        // draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
