package io.nekohasekai.libbox;

/** Stand-in for libbox's StringIterator. */
public interface StringIterator {
    boolean hasNext();

    String next();

    int len();
}
