package app.network;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

public final class ScopeEvent extends NetworkEvent {

    /**
     * Each event creates its own deferred, which the event loop completes with the default network.
     */
    public final CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred(null);

    public ScopeEvent() {
    }
}
