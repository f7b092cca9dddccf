/*
 * NetworkEvent whose only content is the Network passed to its constructor.
 */
package app.network;

import android.net.Network;

public final class NetworkAvailableEvent extends NetworkEvent {

    public final Network network;

    public NetworkAvailableEvent(Network network) {
        this.network = network;
    }
}
