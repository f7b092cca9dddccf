package c2;

import kotlin.jvm.internal.TypeIntrinsics;

/** Names kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity. */
public final class r_2 {
    public static Object a(int arity, Object function) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
