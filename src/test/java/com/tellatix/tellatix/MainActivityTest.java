/*
 * Drives MainActivity under Robolectric: pings a reachable and an unreachable host and reads the
 * status line, and checks which intents Connect and Disconnect send to the service.
 */
package com.tellatix.tellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs through onResume, so the status poll has already set the state text; JUnit
     * builds a fresh activity for each test.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity screen = shadowOf(activity);
    private final ShadowApplication system = shadowOf(activity.getApplication());

    static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    /** Presses Ping and waits for the status line to change. */
    private String ping(String host) throws InterruptedException {
        String before = status(activity);
        ((EditText) activity.findViewById(R.id.host)).setText(host);
        activity.findViewById(R.id.ping).performClick();
        // invoke posts the result with runOnUiThread, so the condition idles the main looper
        // before comparing.
        TellaTixServiceTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !status(activity).equals(before);
        });
        return status(activity);
    }

    @Test
    public void pingShowsTheLatencyOrThatTheHostDidNotAnswer() throws Exception {
        String local = ping("127.0.0.1");
        // The service is not running, so the status begins with the disconnected text.
        assertTrue(local, local.matches("Отключено · \\d+ ms"));
        assertEquals("Отключено · Хост не ответил", ping("nothing.invalid"));
    }

    @Test
    public void connectAsksConsentThenStartsTheServiceWithTheConfig() {
        EditText config = activity.findViewById(R.id.config);
        // A blank config stops Connect before consent, leaving only the message.
        config.setText(" ");
        activity.findViewById(R.id.connect).performClick();
        assertNull(system.getNextStartedService());
        assertNull(screen.getNextStartedActivityForResult());
        assertEquals("Отключено · Пустой конфиг", status(activity));

        config.setText("{\"inbounds\":[]}");
        activity.findViewById(R.id.connect).performClick();
        // Under Robolectric prepare returns a consent intent here, and nothing starts until its
        // result comes back.
        Intent consent = screen.getNextStartedActivityForResult().intent;
        assertNull(system.getNextStartedService());
        // RESULT_OK for REQUEST_VPN makes onActivityResult start the service with the config
        // copied into the extra.
        screen.receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = system.getNextStartedService();
        assertEquals(TellaTixService.class.getName(), start.getComponent().getClassName());
        assertEquals(TellaTixService.ACTION_START, start.getAction());
        assertEquals("{\"inbounds\":[]}", start.getStringExtra("config"));
    }

    @Test
    public void disconnectStopsTheService() {
        // Disconnect goes through startService with ACTION_STOP, not stopService.
        activity.findViewById(R.id.disconnect).performClick();
        Intent stop = system.getNextStartedService();
        assertEquals(TellaTixService.class.getName(), stop.getComponent().getClassName());
        assertEquals(TellaTixService.ACTION_STOP, stop.getAction());
    }
}
