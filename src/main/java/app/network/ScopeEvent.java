package app.network;

import g2.x_2;

public final class ScopeEvent extends NetworkEvent {

    /**
     * Each event creates its own value from x_2.a() when constructed.
     */
    public final g2.k_2 scope = x_2.a();

    public ScopeEvent() {
    }
}
