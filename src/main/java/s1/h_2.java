package s1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Names kotlin.collections.CollectionsKt.listOf. */
public final class h_2 {
    public static <T> List<T> t(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
