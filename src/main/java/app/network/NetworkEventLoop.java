/*
 * Serializes every change to the monitor's state by receiving NetworkEvents one at a time in a
 * single coroutine, started when the class is first loaded. Listener events add or remove an
 * owner's callback, registering the system default-network callback on first need and
 * unregistering it when the last owner leaves. Network events update the current network and pass
 * it to all listeners, and ScopeEvents get the network at once or wait for the next available one.
 * AppState.app must be set before the first event that registers.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

/**
 * The one coroutine that owns the monitor's state: the listeners by owner, the current default
 * network and the ScopeEvents waiting for one. It runs unconfined, so an event sent from a thread
 * is handled on that thread before send returns, unless the loop is busy there already.
 */
public final class NetworkEventLoop extends ContinuationImpl implements Function2 {

    /**
     * Unlimited capacity means send never waits for room; the field is declared before the static
     * block so the loop, which starts receiving at once on the launching thread, finds it set.
     */
    public static final Channel<NetworkEvent> channel =
            ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);

    static {
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, new NetworkEventLoop(null));
    }

    /**
     * One listener per owner key; a second add for the same owner replaces the first.
     */
    private final Map<Object, Function1> listeners = new HashMap<>();
    private final List<ScopeEvent> waiting = new ArrayList<>();
    private ConnectivityManager registeredWith;
    private Network network;

    public NetworkEventLoop(Continuation completion) {
        super(completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NetworkEventLoop(completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((NetworkEventLoop) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return process(this);
    }

    /** Receives and handles events until the coroutine is cancelled; it never returns otherwise. */
    public final Object process(ContinuationImpl completion) {
        ResultContinuation continuation;
        if (completion instanceof ResultContinuation && ((ResultContinuation) completion).label < 0) {
            continuation = (ResultContinuation) completion;
            // Clears the sign bit that marks a resumption, then handles the event that receive
            // delivered as the result.
            continuation.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(continuation.result);
            handle((NetworkEvent) continuation.result);
        } else {
            continuation = new ResultContinuation(this, completion);
        }
        while (true) {
            continuation.label = 1;
            Object event = channel.receive(continuation);
            // When receive suspends, the marker goes back up to the caller and the loop continues
            // later through continuation; otherwise the event is handled without leaving the loop.
            if (event == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return event;
            }
            handle((NetworkEvent) event);
        }
    }

    private void handle(NetworkEvent event) {
        if (event instanceof NetworkListenerEvent) {
            NetworkListenerEvent added = (NetworkListenerEvent) event;
            register();
            listeners.put(added.owner, added.listener);
            // A new listener gets the known network at once instead of waiting for the next
            // change.
            if (network != null) {
                added.listener.invoke(network);
            }
        } else if (event instanceof ListenerEvent) {
            // Only removing the last present owner unregisters; an unknown owner, or one of
            // several, leaves the callback in place, and clearing network makes the next
            // registration start from the system's report.
            if (listeners.remove(((ListenerEvent) event).owner) != null && listeners.isEmpty()) {
                registeredWith.unregisterNetworkCallback(NetworkStateCallback.INSTANCE);
                registeredWith = null;
                network = null;
            }
        } else if (event instanceof ScopeEvent) {
            if (network != null) {
                ((ScopeEvent) event).deferred.complete(network);
            } else {
                // With no network yet, registering makes the system report one, and the event is
                // parked until a NetworkAvailableEvent completes it.
                register();
                waiting.add((ScopeEvent) event);
            }
        } else if (event instanceof NetworkAvailableEvent) {
            network = ((NetworkAvailableEvent) event).network;
            for (ScopeEvent scopeEvent : waiting) {
                scopeEvent.deferred.complete(network);
            }
            waiting.clear();
            notifyListeners();
        } else if (event instanceof NetworkCapabilitiesEvent) {
            if (((NetworkCapabilitiesEvent) event).network.equals(network)) {
                notifyListeners();
            }
        } else if (event instanceof NetworkLostEvent) {
            // The loss of some other network is ignored: after Available(B), a late Lost(A) keeps
            // B as the default.
            if (((NetworkLostEvent) event).network.equals(network)) {
                network = null;
                notifyListeners();
            }
        }
    }

    private void register() {
        if (registeredWith == null) {
            registeredWith = (ConnectivityManager) AppState.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            registeredWith.registerDefaultNetworkCallback(NetworkStateCallback.INSTANCE);
        }
    }

    private void notifyListeners() {
        for (Function1 listener : listeners.values()) {
            // After a loss network is null, and listeners receive that null.
            listener.invoke(network);
        }
    }
}
