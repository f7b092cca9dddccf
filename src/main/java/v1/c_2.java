/*
 * Continuation that runs a two-argument function once and then yields what is later delivered to
 * it. The first resumption rethrows a failed result, otherwise invoking j with k and itself so
 * that j can suspend on this object. The second resumption returns the delivered value after the
 * same failure check, and any later resumption throws IllegalStateException. It is built with an
 * explicit CoroutineContext.
 */
package v1;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

public final class c_2 extends ContinuationImpl {

    public final Function2 j;
    public final Continuation k;
    public int i;

    public c_2(Continuation completion,
               CoroutineContext context, Function2 function, Continuation receiver) {
        super(completion, context);
        this.j = function;
        this.k = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (i) {
            case 0:
                i = 1;
                ResultKt.throwOnFailure(result);
                Function2 s = j;
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(s, 2);
                return s.invoke(k, this);
            case 1:
                i = 2;
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException(
                        "This coroutine had already completed");
        }
    }
}
