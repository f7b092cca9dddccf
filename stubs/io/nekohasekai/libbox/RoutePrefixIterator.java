package io.nekohasekai.libbox;

/** Stand-in for libbox's RoutePrefixIterator. */
public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
