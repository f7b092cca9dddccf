/*
 * Saves the state of a suspended NetworkEventLoop.process call, including a ScopeEvent and a
 * counter held across suspensions. When resumed, it records the result and re-enters process with
 * itself.
 */
package app.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {

    public final NetworkEventLoop delegate;
    public Object result;
    public int label;
    public ScopeEvent owner;
    public int count;

    public ResultContinuation(NetworkEventLoop eventLoop, ContinuationImpl completion) {
        super(completion);
        this.delegate = eventLoop;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        label |= Integer.MIN_VALUE;
        return delegate.process(this);
    }
}
