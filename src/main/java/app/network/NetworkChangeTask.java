package app.network;

import android.net.Network;

import kotlin.coroutines.Continuation;

/**
 * Sends one network change to the event loop: kind 0 available, 1 capabilities changed, 2 lost.
 */
public final class NetworkChangeTask extends w1.c_2 implements b2.p_2 {

    public final Network network;
    public final int kind;
    public int label;

    public NetworkChangeTask(Network network, Continuation completion, int kind) {
        super(completion);
        this.network = network;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NetworkChangeTask(network, completion, kind);
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((NetworkChangeTask) create(scope, (Continuation) completion)).l(r1.h_2.a);
    }

    @Override
    public final Object l(Object result) {
        r1.a_2.q(result);
        if (label++ != 0) {
            return r1.h_2.a;
        }
        NetworkEvent event = kind == 0 ? new NetworkAvailableEvent(network)
                : kind == 1 ? new NetworkCapabilitiesEvent(network) : new NetworkLostEvent(network);
        return NetworkEventLoop.channel.send(event, this);
    }
}
