/*
 * Saves the state of a suspended AppState.release call; when resumed, it records the delivered
 * result and calls release again with itself as the continuation.
 */
package app.network;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReleaseContinuation extends ContinuationImpl {

    public final AppState owner;
    public Object result;
    public int label;

    public ReleaseContinuation(AppState appState, ContinuationImpl completion) {
        super(completion);
        this.owner = appState;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        label |= Integer.MIN_VALUE;
        return owner.release(this);
    }
}
