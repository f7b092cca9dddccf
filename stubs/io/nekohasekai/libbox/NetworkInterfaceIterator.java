package io.nekohasekai.libbox;

/**
 * Stand-in for libbox's NetworkInterfaceIterator. Its next is named next_2 here, because
 * app.network.InterfaceIteratorAdapter also implements StringIterator's next.
 */
public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next_2();
}
