package w1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

/** Names kotlin.coroutines.jvm.internal.RestrictedContinuationImpl; l is its invokeSuspend. */
public abstract class g_2 extends RestrictedContinuationImpl {

    public g_2(Continuation completion) {
        super(completion);
    }

    public abstract Object l(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        return l(result);
    }
}
