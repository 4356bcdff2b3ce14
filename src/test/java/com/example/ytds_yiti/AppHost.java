package com.example.ytds_yiti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ytds_yiti.bean.Data;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/** The host's part, as a phone would do it: server, screens, looper, what a screen shows. */
public final class AppHost {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private AppHost() {
    }

    /** Starts the stand-in shop server on a free port and points the app at it. */
    public static ShopServer startServer() {
        // Port 0 lets the server take any free port, so runs never depend on a fixed port being
        // open.
        ShopServer server = ShopServer.start(0);
        // Both addresses point at the server; failRequests later moves only api, so ip keeps
        // reaching the server.
        Data.api = server.url();
        Data.ip = server.url();
        return server;
    }

    /** Makes every request of the app fail: the server answers 404 to its paths under this prefix. */
    public static void failRequests(ShopServer server) {
        // The host and port stay the same, so requests still get an HTTP answer (404) and not a
        // connection error. Setting Data.api back to server.url() undoes this.
        Data.api = server.url() + "/down";
    }

    /** After the action, a toast with this text is shown and the loading dialog is closed. */
    public static boolean failureShown(String toast, Runnable action) {
        // Cleared first so a toast left by an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        // The dialog check runs once, after the toast appears; the action must have shown a
        // dialog, or getLatestDialog() is null here.
        return waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())) && !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 20000);
    }

    /**
     * Polls on the wall clock and never throws. It returns false on timeout or on interrupt, and
     * an interrupt is flagged again for the caller.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs tasks that reply threads posted to the main looper before the condition is
            // read; without this, callbacks would never run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Gives network threads time to answer between polls.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets time pass on the main looper (the splash's 2 s, a countdown). */
    public static void passTime(long millis) {
        // Advances the looper's own clock and runs the delayed tasks that fall due. It does not
        // wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that an activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the queued intent, so the next call sees the following started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    /** A tab's screen, started from its Intent with the TabActivity as its parent. */
    public static <T extends Activity> T child(Class<T> screen, Activity parent, Intent intent) {
        // The parent is set before setup(), so it is already in place while the screen's lifecycle
        // runs.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        shadowOf(controller.get()).setParent(parent);
        return controller.setup().get();
    }

    /** The visible texts of a screen, in layout order. */
    public static String texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        collect(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * A hidden view (GONE or INVISIBLE) skips its whole subtree. Each non-empty text ends with
     * '\n', so callers can match "text\n" as one whole view.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
