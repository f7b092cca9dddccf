package io.nekohasekai.libbox;

/** Stand-in for libbox's InterfaceUpdateListener: told of each change of the default interface. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String name, int index, boolean isExpensive, boolean isConstrained);
}
