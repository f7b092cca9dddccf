package b2;

/** Names kotlin.jvm.functions.Function1: g is its invoke. */
public interface l_2 {
    Object g(Object p1);
}
