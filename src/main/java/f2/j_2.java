package f2;

import kotlin.text.StringsKt;

/** Names the check behind Kotlin's String.toDoubleOrNull. */
public final class j_2 {
    public static boolean Y(String text) {
        return StringsKt.toDoubleOrNull(text) != null;
    }
}
