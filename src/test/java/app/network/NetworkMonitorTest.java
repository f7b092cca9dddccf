/*
 * Follows one default network through available, capabilities changed and lost. It checks what
 * libbox's listener receives each time and that releasing the last owner unregisters the system
 * callback.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.tellatix.tellatix.TellaTixService;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import monitor.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void defaultInterfaceFollowsTheSystemsCallbacks() throws Exception {
        TellaTixService service = Robolectric.buildService(TellaTixService.class).create().get();
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        AppState.defaultNetwork = null;
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        InterfaceUpdateListener libbox = (name, index, expensive, constrained) -> reports.add(name + "/" + index);

        service.startDefaultInterfaceMonitor(libbox);
        // poll without a timeout: the report for no network must arrive before
        // startDefaultInterfaceMonitor returns.
        assertEquals("/-1", reports.poll());

        NetworkMonitor.execute(new MonitorCommand(2, null, 0));
        // Exactly one callback, so acquiring registered once.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback system = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = cm.getAllNetworks()[0];
        LinkProperties loopback = new LinkProperties();
        loopback.setInterfaceName("lo");
        // Naming Robolectric's network "lo" lets the expected index come from the JVM's real
        // loopback interface.
        shadowOf(cm).setLinkProperties(network, loopback);
        String lo = "lo/" + java.net.NetworkInterface.getByName("lo").getIndex();

        system.onAvailable(network);
        // Later reports may come from another thread, hence the timed poll.
        assertEquals(lo, reports.poll(5, TimeUnit.SECONDS));
        system.onCapabilitiesChanged(network, cm.getNetworkCapabilities(network));
        // A capabilities change on the current network reports the same interface again.
        assertEquals(lo, reports.poll(5, TimeUnit.SECONDS));
        system.onLost(network);
        assertEquals("/-1", reports.poll(5, TimeUnit.SECONDS));

        service.closeDefaultInterfaceMonitor(libbox);
        NetworkMonitor.execute(new MonitorCommand(2, null, 1));
        // Releasing the only owner must leave no registered callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
