/*
 * Turns system network callbacks into queued work for NetworkMonitor through one shared INSTANCE.
 * The third constructor argument tags the callback: 0 for available, 1 for capabilities changed, 2
 * for lost. The capabilities object is only null-checked and is not passed on.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import monitor.NetworkMonitor;

/**
 * Runs a NetworkChangeTask for every network change reported by the system.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public static final NetworkStateCallback INSTANCE = new NetworkStateCallback();

    @Override
    public void onAvailable(Network network) {
        // A null network throws here, before any task is queued.
        network.getClass();
        NetworkMonitor.execute(new NetworkChangeTask(network, null, 0));
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        network.getClass();
        networkCapabilities.getClass();
        NetworkMonitor.execute(new NetworkChangeTask(network, null, 1));
    }

    @Override
    public void onLost(Network network) {
        network.getClass();
        NetworkMonitor.execute(new NetworkChangeTask(network, null, 2));
    }
}
