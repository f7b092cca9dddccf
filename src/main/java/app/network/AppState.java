/*
 * Holds the process-wide values that the VPN service, the network event loop and libbox share, and
 * also serves libbox as an iterator over the system CA certificates. The static fields are written
 * and read from several threads, hence volatile; setupDone is read and set under setupLock. An
 * instance also works as an owner key: acquire and release send events to NetworkEventLoop, which
 * keeps one listener per owner and registers or drops the system callback as owners come and go.
 */
package app.network;

import android.content.Context;
import android.net.Network;
import android.util.Base64;

import dns.lookup.LocalResolver;

import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.LocalDNSTransport;
import io.nekohasekai.libbox.StringIterator;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Process-wide state of the service: libbox's one-time setup, the application context, the default
 * network and libbox's listener for it, and the local DNS. An instance owns a monitor listener
 * (acquire, release) and iterates the system's CA certificates as PEM for libbox.
 */
public final class AppState implements StringIterator {

    public static final Object setupLock = new Object();
    /** Guarded by setupLock. */
    public static boolean setupDone;
    public static volatile Context app;
    public static volatile InterfaceUpdateListener interfaceListener;
    public static volatile Network defaultNetwork;
    public static final LocalDNSTransport localDNSTransport = new LocalResolver();

    private List<String> certificates;
    /**
     * Cursor for hasNext and next; it only grows, so one instance walks the list once, while len
     * keeps giving the full count.
     */
    private int position;

    /** Adds this owner's InterfaceUpdater to the event loop. */
    public final Object acquire(ContinuationImpl completion) {
        // A negative label marks the resumption after send suspended; the result is then only
        // checked for failure, and no second event is sent.
        if (completion instanceof AcquireContinuation && ((AcquireContinuation) completion).label < 0) {
            ResultKt.throwOnFailure(((AcquireContinuation) completion).result);
            return Unit.INSTANCE;
        }
        // The loop keys its listener map by this instance, so a repeated acquire replaces the
        // earlier InterfaceUpdater instead of adding a second one.
        return NetworkEventLoop.channel.send(new NetworkListenerEvent(this, new InterfaceUpdater()),
                new AcquireContinuation(this, completion));
    }

    /** Removes this owner's listener from the event loop. */
    public final Object release(ContinuationImpl completion) {
        if (completion instanceof ReleaseContinuation && ((ReleaseContinuation) completion).label < 0) {
            ResultKt.throwOnFailure(((ReleaseContinuation) completion).result);
            return Unit.INSTANCE;
        }
        return NetworkEventLoop.channel.send(new ListenerEvent(this), new ReleaseContinuation(this, completion));
    }

    @Override
    public boolean hasNext() {
        return position < certificates().size();
    }

    @Override
    public String next() {
        return certificates().get(position++);
    }

    @Override
    public int len() {
        return certificates().size();
    }

    /** Read from the AndroidCAStore key store on first use. */
    private List<String> certificates() {
        if (certificates == null) {
            try {
                KeyStore store = KeyStore.getInstance("AndroidCAStore");
                store.load(null, null);
                List<String> pems = new ArrayList<>();
                for (String alias : Collections.list(store.aliases())) {
                    // Base64.DEFAULT wraps long lines and ends with a newline, which puts the END
                    // marker on its own line as PEM expects.
                    pems.add("-----BEGIN CERTIFICATE-----\n"
                            + Base64.encodeToString(store.getCertificate(alias).getEncoded(), Base64.DEFAULT)
                            + "-----END CERTIFICATE-----\n");
                }
                certificates = pems;
            } catch (Exception e) {
                // certificates stays null on failure, so the next call reads the key store again.
                throw new IllegalStateException("system certificates", e);
            }
        }
        return certificates;
    }
}
