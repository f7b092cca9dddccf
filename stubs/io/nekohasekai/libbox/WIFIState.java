package io.nekohasekai.libbox;

/** Stand-in for libbox's WIFIState, the type readWIFIState returns. */
public final class WIFIState {
}
