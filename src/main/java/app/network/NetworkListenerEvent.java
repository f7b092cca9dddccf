/*
 * NetworkEvent that carries an AppState together with an InterfaceUpdater, both fixed at
 * construction.
 */
package app.network;

public final class NetworkListenerEvent extends NetworkEvent {

    public final AppState owner;
    public final InterfaceUpdater listener;

    public NetworkListenerEvent(AppState owner, InterfaceUpdater listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
