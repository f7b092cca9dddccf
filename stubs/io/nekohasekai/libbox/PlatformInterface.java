package io.nekohasekai.libbox;

/** Stand-in for libbox's PlatformInterface: the calls the tunnel engine makes of its Android host. */
public interface PlatformInterface {
    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd);

    int openTun(TunOptions options);

    boolean useProcFS();

    int findConnectionOwner(int protocol, String srcAddress, int srcPort, String dstAddress, int dstPort);

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener);

    NetworkInterfaceIterator getInterfaces();

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    void clearDNSCache();

    void sendNotification(Notification notification);

    LocalDNSTransport localDNSTransport();

    void writeLog(String message);

    WIFIState readWIFIState();

    StringIterator systemCertificates();

    int uidByPackageName(String packageName);

    String packageNameByUid(int uid);
}
