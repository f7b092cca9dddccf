package com.tellatix.tellatix;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for Android's VPN subsystem under Robolectric: keeps what the Builder is given and
 * establishes a pipe in place of the TUN.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** The builder that last established. */
    public static ShadowVpnServiceBuilder established;
    /** When set, the next establish waits for it in the thread it names as waiting. */
    public static volatile CountDownLatch gate;
    /**
     * Set before blocking, so a test polling it knows the start is parked and can join that
     * thread.
     */
    public static volatile Thread waiting;

    @RealObject
    private VpnService.Builder builder;
    public String session;
    public int mtu;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    /**
     * The write end of the pipe; the read end went to the service.
     */
    public ParcelFileDescriptor peer;

    @Implementation
    protected VpnService.Builder setSession(String name) {
        session = name;
        return builder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int value) {
        mtu = value;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException, InterruptedException {
        // The gate is read once and cleared before the wait, so one set gate holds back only one
        // establish.
        CountDownLatch wait = gate;
        if (wait != null) {
            gate = null;
            waiting = Thread.currentThread();
            wait.await();
        }
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        peer = pipe[1];
        // Set only after the pipe exists, so an interrupted wait leaves the previous builder here.
        established = this;
        return pipe[0];
    }
}
