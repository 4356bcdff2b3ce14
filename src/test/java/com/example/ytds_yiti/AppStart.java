package com.example.ytds_yiti;

import android.app.Activity;
import android.content.Intent;

import com.example.ytds_yiti.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import shopstub.ShopServer;

/**
 * The start (README): runs the app in its host as a phone would and prints the screen it reaches.
 * Not a test: the default test run leaves it out; run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShopServer server = AppHost.startServer();
        System.out.println("stand-in shop server at " + server.url());
        try {
            // The 2000 ms passed next is the splash delay; until then the first screen starts
            // nothing.
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            AppHost.passTime(2000);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Follows each started screen until one starts nothing within 3 s, and prints that
            // last one. peek leaves the intent queued for the get call below.
            while (next != null) {
                screen = AppHost.launch(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next);
                final Activity current = screen;
                AppHost.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 3000);
                next = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("screen: " + screen.getClass().getSimpleName());
            System.out.print(AppHost.texts(screen));
        } finally {
            // Stopped in finally, so the port is freed even when a launch throws.
            server.stop();
        }
    }
}
