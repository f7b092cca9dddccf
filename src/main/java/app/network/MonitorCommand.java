/*
 * Runs acquire or release on one static AppState owner, so every command addresses the same
 * listener entry in NetworkEventLoop, and one release undoes any number of acquires.
 */
package app.network;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The suspend lambda that the service runs through NetworkMonitor: action 0 acquires and action 1
 * releases the monitor for its one owner.
 */
public final class MonitorCommand extends SuspendLambda implements Function2<Object, Object, Object> {

    private static final AppState owner = new AppState();

    public final int action;
    public int label;

    public MonitorCommand(int arity, Continuation completion, int action) {
        super(arity, completion);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new MonitorCommand(2, completion, action);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke works on a fresh copy bound to the given completion, so one command can be
        // run again with label starting at 0.
        return ((MonitorCommand) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Label 1 is the resumption after acquire or release suspended.
        if (label++ != 0) {
            return Unit.INSTANCE;
        }
        // Any action other than 0 releases.
        return action == 0 ? owner.acquire(this) : owner.release(this);
    }
}
