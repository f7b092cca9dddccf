package r1;

import kotlin.ResultKt;

/** Names kotlin.ResultKt.throwOnFailure. */
public final class a_2 {
    public static void q(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
