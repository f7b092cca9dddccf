/*
 * Reacts to a change of the default network by recording it in AppState. When an interface
 * listener is registered, it also notifies that listener on the IO dispatcher. A null network
 * launches an InterfaceListenerTask. A non-null one is resolved through ConnectivityManager to its
 * interface name, then to a java.net.NetworkInterface, whose name and index go to a
 * DnsLookupCoroutine. It reads the shared static fields AppState.app and interfaceListener, so app
 * must be set before a non-null network arrives.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import dns.lookup.DnsLookupCoroutine;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import listener.InterfaceListenerTask;

/**
 * Invoked as a one-argument function with a Network or null; every normal return yields Unit.
 */
public final class InterfaceUpdater implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        Network network = (Network) obj;
        // Stored before the listener check, so defaultNetwork follows changes even with no
        // listener set.
        AppState.defaultNetwork = network;
        InterfaceUpdateListener interfaceUpdateListener = AppState.interfaceListener;
        if (interfaceUpdateListener != null) {
            GlobalScope scope = GlobalScope.INSTANCE;
            if (network == null) {
                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new InterfaceListenerTask(interfaceUpdateListener, null, 1));
            } else {
                Context context = AppState.app;
                if (context == null) {
                    // An unset AppState.app raises UninitializedPropertyAccessException here, and
                    // the throw after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("app");
                    throw null;
                }
                Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                systemService.getClass();
                LinkProperties linkProperties = ((ConnectivityManager) systemService).getLinkProperties(network);
                // Null LinkProperties means no listener call and no lookup at all.
                if (linkProperties != null) {
                    String interfaceName = linkProperties.getInterfaceName();
                    int attempt = 0;
                    // The interface may not be visible yet, so it is looked up a few times.
                    while (true) {
                        // Up to 10 lookups, with a 100 ms sleep after each miss, so roughly one
                        // second passes before it gives up silently. A lookup that throws counts
                        // as a miss.
                        if (attempt >= 10) {
                            break;
                        }
                        try {
                            NetworkInterface byName = NetworkInterface.getByName(interfaceName);
                            if (byName != null) {
                                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new DnsLookupCoroutine(interfaceUpdateListener, interfaceName, byName.getIndex(), null));
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // Rethrows the original InterruptedException unchanged out of invoke,
                            // which ends the retry loop.
                            throw sneakyThrow(e);
                        }
                        attempt++;
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
