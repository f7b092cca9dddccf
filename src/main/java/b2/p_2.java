package b2;

import kotlin.jvm.functions.Function2;

/** Names kotlin.jvm.functions.Function2: d is its invoke. */
public interface p_2 extends Function2 {
    Object d(Object p1, Object p2);

    @Override
    default Object invoke(Object p1, Object p2) {
        return d(p1, p2);
    }
}
