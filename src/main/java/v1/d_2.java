package v1;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

public final class d_2 extends RestrictedContinuationImpl {

    public d_2(Continuation completion) {
        super(completion);
    }

    /**
     * Single step: the incoming result is returned as is after ResultKt.throwOnFailure sees it.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }
}
