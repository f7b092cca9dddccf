package c2;

import kotlin.jvm.internal.Intrinsics;

/** Names kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException. */
public final class h_2 {
    public static void c(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
