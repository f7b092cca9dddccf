/*
 * Checks the local DNS path under Robolectric, with ShadowDnsResolver answering from the JVM. A
 * lookup made before any default network blocks until the system callback reports one.
 * DnsResolverCallback turns each answer or error into fields of ExchangeContext and resumes its
 * waiter.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DnsResolver;
import android.system.ErrnoException;

import com.tellatix.tellatix.TellaTixService;

import io.nekohasekai.libbox.ExchangeContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import monitor.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDnsTest {

    @Test
    public void lookupWaitsForTheDefaultNetworkThenAnswers() throws Exception {
        TellaTixService service = Robolectric.buildService(TellaTixService.class).create().get();
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears any default network an earlier test left in the shared static state.
        AppState.defaultNetwork = null;
        // Acquiring registers the system callback; the finally block releases it so later tests
        // start unregistered.
        NetworkMonitor.execute(new MonitorCommand(2, null, 0));
        try {
            ExchangeContext local = new ExchangeContext();
            Thread lookup = new Thread(() -> AppState.localDNSTransport.lookup(local, "ip4", "localhost"));
            lookup.start();
            // Waits until the lookup thread blocks, so onAvailable arrives only after the lookup
            // is already waiting.
            while (lookup.getState() == Thread.State.RUNNABLE || lookup.getState() == Thread.State.NEW) {
                Thread.sleep(10);
            }
            // Calls the callback directly with Robolectric's first network instead of going
            // through ConnectivityManager.
            NetworkStateCallback.INSTANCE.onAvailable(cm.getAllNetworks()[0]);
            lookup.join(10_000);
            assertEquals("127.0.0.1", local.answer);

            ExchangeContext unknown = new ExchangeContext();
            // The network is now known, so this lookup completes without waiting; names under
            // .invalid never resolve, giving rcode 3 (NXDOMAIN).
            AppState.localDNSTransport.lookup(unknown, "ip4", "nothing.invalid");
            assertEquals(3, unknown.rcode);
            assertNull(unknown.answer);
        } finally {
            NetworkMonitor.execute(new MonitorCommand(2, null, 1));
        }
    }

    @Test
    public void callbackPassesEachOutcomeOnAndAlwaysResumes() {
        List<Object> resumed = new ArrayList<>();
        Continuation<Object> waiting = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed.add(result);
            }
        };
        ExchangeContext raw = new ExchangeContext();
        // Rcode 0 keeps the raw answer; a non-zero rcode such as 5 is stored with no answer.
        new DnsResolverCallback(raw, waiting, 0).onAnswer(new byte[] {1, 2}, 0);
        assertArrayEquals(new byte[] {1, 2}, raw.rawAnswer);
        ExchangeContext refused = new ExchangeContext();
        new DnsResolverCallback(refused, waiting, 0).onAnswer(new byte[] {3}, 5);
        assertEquals(5, refused.rcode);
        assertNull(refused.rawAnswer);

        ExchangeContext timedOut = new ExchangeContext();
        // A system error stores its errno (110 here, matching timedOut), while the parse error
        // maps to rcode 3.
        new DnsResolverCallback(timedOut, waiting, 1).onError(
                new DnsResolver.DnsException(DnsResolver.ERROR_SYSTEM, new ErrnoException("recvfrom", 110)));
        assertEquals(110, timedOut.errno);
        ExchangeContext failed = new ExchangeContext();
        new DnsResolverCallback(failed, waiting, 1).onError(
                new DnsResolver.DnsException(DnsResolver.ERROR_PARSE, new IOException("parse")));
        assertEquals(3, failed.rcode);
        // Every outcome resumes the waiter exactly once.
        assertEquals(4, resumed.size());
    }
}
