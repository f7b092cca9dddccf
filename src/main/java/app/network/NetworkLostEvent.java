/*
 * NetworkEvent whose only content is the Network passed to its constructor.
 */
package app.network;

import android.net.Network;

public final class NetworkLostEvent extends NetworkEvent {

    public final Network network;

    public NetworkLostEvent(Network network) {
        this.network = network;
    }
}
