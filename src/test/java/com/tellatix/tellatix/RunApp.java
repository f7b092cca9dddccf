/*
 * Drives one full session from the screen: fills the config and host fields, presses connect,
 * grants consent and runs the service the activity asked for. It then waits, pings, prints the
 * status and notification 42, and disconnects. Robolectric does not run started services by
 * itself, so the test builds the service from the started intent and delivers each command.
 * Waiting reuses TellaTixServiceTest.await, which fails after 10 seconds.
 */
package com.tellatix.tellatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The README's start command: launches MainActivity under Robolectric, the Android host here, and
 * does only the host's and the user's part. -Dapp.config names a sing-box config file, -Dapp.host a
 * host to ping.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // If the app.config property is missing, Paths.get throws.
        String config = new String(Files.readAllBytes(Paths.get(System.getProperty("app.config"))),
                StandardCharsets.UTF_8);
        ((EditText) activity.findViewById(R.id.config)).setText(config);
        ((EditText) activity.findViewById(R.id.host)).setText(System.getProperty("app.host"));

        activity.findViewById(R.id.connect).performClick();
        // The user answers the consent screen with OK.
        ShadowVpnService.setPrepareResult(null);
        // From here on, prepare reports consent as given, so the service can open the TUN.
        // RESULT_OK goes to the activity for the intent it started for result, and that intent
        // must exist.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Android runs the service that the activity started.
        ServiceController<TellaTixService> service = Robolectric.buildService(TellaTixService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each round advances the main looper by 500 ms of virtual time. The wait ends on an
        // error, or once the status starts with notification 42's text.
        TellaTixServiceTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Notification shown = shadowOf(notifications).getNotification(42);
            return TellaTixService.lastError.get() != null || MainActivityTest.status(activity).startsWith(
                    shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        });

        // Kept so the next wait can tell when the ping has changed the status.
        String connected = MainActivityTest.status(activity);
        activity.findViewById(R.id.ping).performClick();
        TellaTixServiceTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !MainActivityTest.status(activity).equals(connected);
        });
        System.out.println("status: " + MainActivityTest.status(activity));
        Notification shown = shadowOf(notifications).getNotification(42);
        System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " — " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));

        activity.findViewById(R.id.disconnect).performClick();
        // The stop intent goes to the same controller with a new start id, so the running instance
        // receives it.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        // Lets posted status updates run before the status is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("status: " + MainActivityTest.status(activity));
        service.destroy();
    }
}
