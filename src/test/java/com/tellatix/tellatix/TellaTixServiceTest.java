/*
 * Drives TellaTixService through start and stop intents. The BoxService under stubs opens the TUN,
 * checks the route's final outbound and starts the interface monitor, while
 * ShadowVpnServiceBuilder records the TUN. Start work runs on another thread, so tests poll with
 * await. Stop is asserted straight after its command, so its cleanup must finish inside
 * onStartCommand. setUp resets the service's static state before each test, and RunApp reuses
 * sampleConfig and await.
 */
package com.tellatix.tellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.network.NetworkStateCallback;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.TunOptions;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class TellaTixServiceTest {

    private ServiceController<TellaTixService> controller;
    private TellaTixService service;

    @Before
    public void setUp() {
        TellaTixService.running = false;
        TellaTixService.lastError.set(null);
        ShadowVpnService.setPrepareResult(null);
        // Only created here; each test delivers its own commands.
        controller = Robolectric.buildService(TellaTixService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    static String sampleConfig() throws Exception {
        // The path is relative to the working directory, so tests must run from the directory that
        // holds stubs.
        return new String(Files.readAllBytes(Paths.get("stubs/sample-config.json")), "UTF-8");
    }

    /** Waits for the tunnel thread that onStartCommand starts. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the deadline, so one that is already true returns at
        // once. Otherwise it polls every 20 ms and fails after 10 s of wall time.
        for (long deadline = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }

    private void command(String action, String config) {
        // Always uses start id 1, which the failure test expects back through stopSelf.
        controller.withIntent(new Intent(action).putExtra("config", config)).startCommand(0, 1);
    }

    private CharSequence notificationText() {
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(42);
        // Null until notification 42 is posted; the waits turn that null into the text null
        // through String.valueOf.
        return posted != null ? posted.extras.getCharSequence(Notification.EXTRA_TEXT) : null;
    }

    @Test
    public void startOpensTheTunThroughTheEngine() throws Exception {
        command(TellaTixService.ACTION_START, sampleConfig());
        // The first text is set synchronously in onStartCommand; the second appears only after the
        // start finishes.
        assertEquals("Подключение…", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT));
        await(() -> "Подключено".equals(String.valueOf(notificationText())));

        assertTrue(TellaTixService.running);
        assertNull(TellaTixService.lastError.get());
        assertNotNull(service.tunDescriptor);
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.established;
        // Compare openTun's defaults in the last test: the mtu, DNS servers, route and disallowed
        // app all differ there.
        assertEquals(9000, tun.mtu);
        assertEquals(List.of("172.19.0.1/30"), tun.addresses);
        assertEquals(List.of("8.8.8.8", "1.1.1.1"), tun.dnsServers);
        assertEquals(List.of("0.0.0.0/0"), tun.routes);
        assertEquals(List.of(service.getPackageName()), tun.disallowedApps);
    }

    @Test
    public void blankConfigIsRefusedBeforeTheForeground() {
        // Refused synchronously, so no await is needed, and no foreground notification may be
        // shown.
        command(TellaTixService.ACTION_START, " \n");
        assertEquals("empty config", TellaTixService.lastError.get());
        assertFalse(TellaTixService.running);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void configTheEngineRejectsLeavesItsMessage() throws Exception {
        // The expected message comes from Libbox.newService itself, so the JSON parser's wording
        // is not written into the test.
        String message = assertThrows(Exception.class, () -> Libbox.newService("not json", service)).getMessage();
        command(TellaTixService.ACTION_START, "not json");
        await(() -> TellaTixService.lastError.get() != null);
        assertEquals(message, TellaTixService.lastError.get());
        assertFalse(TellaTixService.running);
    }

    @Test
    public void startThatFailsAfterOpeningTheTunClosesItAndLeavesTheForeground() throws Exception {
        // Adds a final outbound tagged proxy, which the sample config lacks. BoxService.start
        // checks it only after opening the TUN, so the service must close the TUN and stop itself
        // with id 1.
        JSONObject config = new JSONObject(sampleConfig()).put("route", new JSONObject().put("final", "proxy"));
        command(TellaTixService.ACTION_START, config.toString());
        await(() -> shadowOf(service).getStopSelfId() == 1);
        assertEquals("outbound not found: proxy", TellaTixService.lastError.get());
        assertNull(service.tunDescriptor);
    }

    @Test
    public void stopDuringAStartClosesWhatTheStartOpens() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        ShadowVpnServiceBuilder.gate = gate;
        command(TellaTixService.ACTION_START, sampleConfig());
        // The start thread is now parked inside establish. waiting is cleared for later tests.
        await(() -> ShadowVpnServiceBuilder.waiting != null);
        Thread starter = ShadowVpnServiceBuilder.waiting;
        ShadowVpnServiceBuilder.waiting = null;
        // The gate is released from another thread because the stop below runs on this one and may
        // wait for the start. The start must then close what it opened.
        new Thread(() -> {
            try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            gate.countDown();
        }).start();
        command(TellaTixService.ACTION_STOP, null);
        starter.join(10_000);
        assertFalse(TellaTixService.running);
        assertNull(service.boxService);
        assertNull(service.tunDescriptor);
    }

    @Test
    public void stopClosesEngineMonitorAndTun() throws Exception {
        command(TellaTixService.ACTION_START, sampleConfig());
        await(() -> service.tunDescriptor != null && TellaTixService.running);
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default interface monitor registers NetworkStateCallback.INSTANCE while the service
        // runs, and stop must unregister it.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(NetworkStateCallback.INSTANCE));

        command(TellaTixService.ACTION_STOP, null);
        assertFalse(TellaTixService.running);
        assertNull(service.boxService);
        assertNull(service.tunDescriptor);
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(NetworkStateCallback.INSTANCE));
    }

    @Test
    public void openTunNeedsConsentAndAddsRoutesOnlyWithAutoRoute() throws Exception {
        TunOptions plain = new TunOptions(new JSONObject("{}"), null);
        // A non-null prepare result means consent is missing. openTun then gives 0, which
        // BoxService.start turns into open tun: no descriptor.
        ShadowVpnService.setPrepareResult(new Intent());
        assertEquals(0, service.openTun(plain));

        ShadowVpnService.setPrepareResult(null);
        assertTrue(service.openTun(plain) > 0);
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.established;
        // The inbound sets nothing, so these are openTun's defaults: TunOptions gives mtu 0 here
        // and 1400 replaces it. Without auto_route there are no routes.
        assertEquals(1400, tun.mtu);
        assertEquals(List.of("172.19.0.1/30"), tun.addresses);
        assertTrue(tun.dnsServers.isEmpty());
        assertTrue(tun.routes.isEmpty());
        assertTrue(tun.disallowedApps.isEmpty());
    }
}
