package s1;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Names kotlin.collections.CollectionsKt.joinToString; a set bit of mask takes that argument's default. */
public final class g_2 {
    public static String v(Iterable iterable, CharSequence separator, CharSequence prefix,
                           CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, -1, "...",
                (mask & 32) != 0 ? null : transform);
    }
}
