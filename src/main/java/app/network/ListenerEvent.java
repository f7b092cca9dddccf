/*
 * NetworkEvent whose only content is the AppState passed to its constructor.
 */
package app.network;

public final class ListenerEvent extends NetworkEvent {

    public final AppState owner;

    public ListenerEvent(AppState owner) {
        this.owner = owner;
    }
}
