package io.nekohasekai.libbox;

/** Stand-in for libbox's LocalDNSTransport: name resolution that the engine hands to the platform. */
public interface LocalDNSTransport {
    boolean raw();

    void exchange(ExchangeContext context, byte[] message);

    void lookup(ExchangeContext context, String network, String domain);
}
