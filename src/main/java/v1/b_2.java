package v1;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

/**
 * Starts the function on the first resumption and hands back its result on the second.
 */
public final class b_2 extends RestrictedContinuationImpl {

    public final Function2 h;
    public final Continuation i;
    public int g;

    public b_2(Function2 function, Continuation completion,
               Continuation receiver) {
        super(completion);
        this.h = function;
        this.i = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // g counts resumptions: 0 starts the function with this object as its continuation, 1
        // hands back the delivered result, and any later call throws.
        switch (g) {
            case 0:
                g = 1;
                ResultKt.throwOnFailure(result);
                Function2 s = h;
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(s, 2);
                return s.invoke(i, this);
            case 1:
                g = 2;
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException(
                        "This coroutine had already completed");
        }
    }
}
