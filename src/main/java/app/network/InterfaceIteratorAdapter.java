/*
 * Adapts one plain Java Iterator to two iterator interfaces at once, casting each element only
 * when it is retrieved: next yields a String and next_2 yields a NetworkInterface. The caller must
 * use the method that matches the element type, because a mismatched call fails with
 * ClassCastException.
 */
package app.network;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.util.Iterator;

public final class InterfaceIteratorAdapter implements NetworkInterfaceIterator, StringIterator {

    public final Iterator delegate;
    public final int kind;

    public InterfaceIteratorAdapter(Iterator iterator, int kind) {
        this.kind = kind;
        // A null iterator throws NullPointerException here. Both switch branches store the same
        // iterator, so kind does not change what is wrapped.
        iterator.getClass();
        switch (kind) {
            case 1: {
                this.delegate = iterator;
                break;
            }
            default: {
                this.delegate = iterator;
                break;
            }
        }
    }

    public boolean hasNext() {
        switch (kind) {
            case 1: {
                return this.delegate.hasNext();
            }
            default: {
                return this.delegate.hasNext();
            }
        }
    }

    public int len() {
        return 0;
    }

    public String next() {
        return (String) this.delegate.next();
    }

    public NetworkInterface next_2() {
        return (NetworkInterface) this.delegate.next();
    }
}
