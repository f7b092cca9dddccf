package r1;

import kotlin.Unit;

/** Names kotlin.Unit.INSTANCE. */
public final class h_2 {
    public static final Unit a = Unit.INSTANCE;
}
