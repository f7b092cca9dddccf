/*
 * Wraps one system network callback as a suspend task that sends the matching NetworkEvent to
 * NetworkEventLoop's channel; the loop, not this task, decides whether the event concerns the
 * current default network.
 */
package app.network;

import android.net.Network;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Sends one network change to the event loop: kind 0 available, 1 capabilities changed, 2 lost.
 */
public final class NetworkChangeTask extends ContinuationImpl implements Function2 {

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
    public final Object invoke(Object scope, Object completion) {
        return ((NetworkChangeTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // label is 0 on the first run; a later call is the resumption after send suspended and
        // only finishes.
        if (label++ != 0) {
            return Unit.INSTANCE;
        }
        // Every kind other than 0 and 1 becomes a NetworkLostEvent.
        NetworkEvent event = kind == 0 ? new NetworkAvailableEvent(network)
                : kind == 1 ? new NetworkCapabilitiesEvent(network) : new NetworkLostEvent(network);
        // Passing this as the continuation lets send resume the task here if it suspends.
        return NetworkEventLoop.channel.send(event, this);
    }
}
