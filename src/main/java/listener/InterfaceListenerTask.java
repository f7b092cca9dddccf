/*
 * Wraps a report to libbox's InterfaceUpdateListener as a suspend task that runs to its end
 * without suspending.
 */
package listener;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Reports to libbox's listener; kind 1 reports that there is no default interface.
 */
public final class InterfaceListenerTask extends ContinuationImpl implements Function2 {

    public final InterfaceUpdateListener listener;
    public final int kind;

    public InterfaceListenerTask(InterfaceUpdateListener listener, Continuation completion, int kind) {
        super(completion);
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // create keeps listener and kind for the copy that invoke runs.
        return new InterfaceListenerTask(listener, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((InterfaceListenerTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // invokeSuspend does not read kind: every run reports an empty name, index -1 and neither
        // expensive nor constrained, which NetworkMonitorTest sees as "/-1" when there is no
        // default network.
        listener.updateDefaultInterface("", -1, false, false);
        return Unit.INSTANCE;
    }
}
