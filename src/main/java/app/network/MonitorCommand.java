package app.network;

import kotlin.coroutines.Continuation;

/**
 * The suspend lambda that the service runs through NetworkMonitor: action 0 acquires and action 1
 * releases the monitor for its one owner.
 */
public final class MonitorCommand extends w1.c_2 implements b2.p_2 {

    private static final AppState owner = new AppState();

    public final int action;
    public int label;

    public MonitorCommand(int arity, Continuation completion, int action) {
        super(completion);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new MonitorCommand(2, completion, action);
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((MonitorCommand) create(scope, (Continuation) completion)).l(r1.h_2.a);
    }

    @Override
    public final Object l(Object result) {
        r1.a_2.q(result);
        // Label 1 is the resumption after acquire or release suspended.
        if (label++ != 0) {
            return r1.h_2.a;
        }
        return action == 0 ? owner.acquire(this) : owner.release(this);
    }
}
