/*
 * Replaces Android's DnsResolver in tests, resolving names through the JVM's InetAddress and
 * calling back on the caller's executor as the real API does.
 */
package app.network;

import android.net.DnsResolver;
import android.net.Network;
import android.os.CancellationSignal;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Android's resolver under Robolectric: query answers from the JVM's own resolver, on
 * the executor given, with rcode 3 for an unknown name.
 */
@Implements(DnsResolver.class)
public class ShadowDnsResolver {

    @Implementation
    protected void query(Network network, String domain, int nsType, int flags, Executor executor,
                         CancellationSignal cancel, DnsResolver.Callback<? super List<InetAddress>> callback) {
        executor.execute(() -> {
            List<InetAddress> answer = new ArrayList<>();
            int rcode = 0;
            try {
                for (InetAddress address : InetAddress.getAllByName(domain)) {
                    if (nsType < 0 || (nsType == DnsResolver.TYPE_A) == (address instanceof Inet4Address)) {
                        answer.add(address);
                    }
                }
            } catch (UnknownHostException e) {
                // An unknown name answers an empty list with rcode 3.
                rcode = 3;
            }
            callback.onAnswer(answer, rcode);
        });
    }

    /** No record type: the addresses of both families. */
    @Implementation
    protected void query(Network network, String domain, int flags, Executor executor,
                         CancellationSignal cancel, DnsResolver.Callback<? super List<InetAddress>> callback) {
        // -1 selects the keep-everything branch of the filter.
        query(network, domain, -1, flags, executor, cancel, callback);
    }
}
