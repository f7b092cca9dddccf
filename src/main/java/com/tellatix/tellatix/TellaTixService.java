/*
 * Runs an Android VPN service that starts a libbox tunnel from a config string carried in the
 * start intent. It also serves as the platform interface libbox calls back into for TUN setup,
 * socket protection, interface lists and package lookups. onStartCommand checks the config, enters
 * the foreground with a connecting notification, then hands the config to startTunnel on a new
 * thread. startTunnel does once-per-process libbox setup, replaces any earlier tunnel, starts a
 * BoxService and posts a connected notification, while openTun, called back by libbox, builds the
 * TUN and keeps its descriptor. The stop action, onRevoke and onDestroy all tear down through
 * stopTunnel and clear the static running flag, and lastError holds the last failure text for
 * other code to read.
 */
package com.tellatix.tellatix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.util.Log;

import text.StringUtils;

import monitor.NetworkMonitor;

import go.Seq;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.LocalDNSTransport;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.PlatformInterface;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.RoutePrefixIterator;
import io.nekohasekai.libbox.SetupOptions;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TunOptions;
import io.nekohasekai.libbox.WIFIState;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import logging.VpnLog;

import notifications.NotificationBuilder;

import compat.ForegroundHelper;

import app.network.AppState;
import app.network.AndroidUtils;
import app.network.InterfaceIteratorAdapter;
import app.network.MonitorCommand;

/**
 * The PlatformInterface overrides below are invoked by libbox rather than by this class, and
 * several of them read process-wide state from AppState instead of from the service instance.
 */
public final class TellaTixService extends VpnService implements PlatformInterface {

  private static final String TAG = "TellaTixService";
  static final String ACTION_START = "fun.tellatix.app.VPN_START";
  static final String ACTION_STOP = "fun.tellatix.app.VPN_STOP";
  /**
   * Below API 34 this id is shared by startForeground and the later notify in startTunnel, so the
   * connected notification replaces the connecting one.
   */
  public static final int NOTIF_ID = 42;

  /**
   * Static and volatile so other components can read it from any thread; it becomes true only
   * after BoxService.start succeeds and false on the stop action, revoke and destroy.
   */
  public static volatile boolean running;
  /**
   * Null once a tunnel has started; a failure whose message is null is stored as the text "null"
   * through String.valueOf.
   */
  public static final AtomicReference<String> lastError = new AtomicReference<>(null);

  /**
   * startTunnel and stopTunnel are synchronized and close then null these fields, so a second stop
   * finds null and does nothing.
   */
  public BoxService boxService;
  public ParcelFileDescriptor tunDescriptor;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before any start because the setup in startTunnel and several libbox callbacks take
    // their context from AppState.app.
    AppState.app = getApplicationContext();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, as after a restart of a sticky service, has no action and falls through to
    // the config check, where it ends with "empty config" and stopSelf.
    String action = intent != null ? intent.getAction() : null;
    if (action != null) {
      if (ACTION_STOP.equals(action)) {
        stopTunnel();
        running = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        return START_NOT_STICKY;
      } else if (!ACTION_START.equals(action)) {
        return START_STICKY;
      }
    }

    // An intent with no action but a config extra goes on to start a tunnel; the null test comes
    // first so isBlank is never given null.
    String config = intent != null ? intent.getStringExtra("config") : null;
    if (config == null || StringUtils.isBlank(config)) {
      lastError.set("empty config");
      stopSelf();
      return START_NOT_STICKY;
    }

    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26, so the channel is created only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(AndroidUtils.createChannel());
    }
    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
    // FLAG_IMMUTABLE is required for PendingIntents from API 31; FLAG_UPDATE_CURRENT makes
    // repeated starts update the PendingIntent for request code 0 rather than add another.
    PendingIntent contentIntent = PendingIntent.getActivity(
        this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationBuilder b = new NotificationBuilder(this);
    b.contentTitle = NotificationBuilder.limitText("Swipe VPN");
    b.contentText = NotificationBuilder.limitText("Подключение…");
    Notification base = b.notification;
    base.icon = android.R.drawable.ic_lock_lock;
    b.contentIntent = contentIntent;
    base.flags |= Notification.FLAG_ONGOING_EVENT;
    Notification notif = b.build();
    // From API 34 the foreground start goes through ForegroundHelper; older releases use the plain
    // call with NOTIF_ID.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      ForegroundHelper.startForeground(this, notif);
    } else {
      startForeground(NOTIF_ID, notif);
    }

    // Запускаем libbox на фоновом потоке, чтобы не блокировать main.
    new Thread(() -> {
      // startTunnel is synchronized, so this thread waits until any stop or earlier start holding
      // the service's lock has finished.
      try {
        startTunnel(config);
      } catch (Exception e) {
        Log.e(TAG, "tunnel start failed", e);
        lastError.set(String.valueOf(e.getMessage()));
        // Leaves the foreground, unless a later start command is still running.
        stopSelf(startId);
      }
    }).start();
    // Returned before the tunnel is up; success or failure shows up only later through running and
    // lastError.
    return START_STICKY;
  }

  @Override
  public void onRevoke() {
    // The system calls onRevoke when VPN consent is withdrawn or another VPN takes over; the
    // tunnel is torn down before super.onRevoke.
    stopTunnel();
    running = false;
    stopForeground(STOP_FOREGROUND_REMOVE);
    stopSelf();
    super.onRevoke();
  }

  @Override
  public void onDestroy() {
    // stopTunnel nulls both fields, so after a stop action or revoke this call finds nothing left
    // to close.
    stopTunnel();
    running = false;
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }

  /**
   * Setup runs once per process under AppState.setupLock. setupDone is set only after setup and
   * stderr redirection both succeed, so a throw here makes the next start retry setup. Starts and
   * stops hold this service's lock, so that a stop waits for a start that is under way.
   */
  public final synchronized void startTunnel(String config) throws Exception {
    // Однократная настройка libbox на процесс.
    synchronized (AppState.setupLock) {
      if (!AppState.setupDone) {
        Context app = AppState.app;
        Seq.setContext(app);
        File filesDir = app.getFilesDir();
        filesDir.mkdirs();
        File workingDir = app.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the working
        // directory then falls back to a folder inside internal files.
        if (workingDir == null) {
          workingDir = new File(filesDir, "singbox");
        }
        workingDir.mkdirs();
        File cacheDir = app.getCacheDir();
        cacheDir.mkdirs();
        int sdk = Build.VERSION.SDK_INT;
        // True on every SDK except 26 and 27: sdk 25 passes the first test, 28 passes the second,
        // and 27 fails both and gives false.
        boolean fixAndroidStack = sdk <= 25 || sdk >= 28;
        SetupOptions options = new SetupOptions();
        options.setBasePath(filesDir.getPath());
        options.setWorkingPath(workingDir.getPath());
        options.setTempPath(cacheDir.getPath());
        options.setFixAndroidStack(fixAndroidStack);
        Libbox.setup(options);
        Libbox.redirectStderr(new File(workingDir, "stderr.log").getPath());
        AppState.setupDone = true;
      }
    }
    // The application context was needed only for setup; Seq's context is switched to this service
    // for the calls that follow.
    Seq.setContext(this);
    // Any previous BoxService, monitor state and TUN are released first, so a second start
    // replaces the tunnel instead of running two; this nested call takes the same lock, which Java
    // monitors allow re-entrantly.
    stopTunnel();
    // Запускаем монитор сети; ошибку только логируем.
    try {
      // Pairs with the call in stopTunnel, which sends the same command with a last argument of 1
      // instead of 0.
      NetworkMonitor.execute(new MonitorCommand(2, null, 0));
    } catch (Throwable t) {
      android.util.Log.w(TAG, "network monitor start failed", t);
    }

    Libbox.setMemoryLimit(true);
    android.util.Log.i(TAG, "libbox config received, length=" + config.length());
    // Built with this object as its platform interface, so libbox reaches openTun and the other
    // overrides below through it.
    BoxService svc = Libbox.newService(config, this);
    try {
      svc.start();
    } catch (Exception e) {
      // A start that fails after openTun is closed with the TUN it opened.
      boxService = svc;
      stopTunnel();
      throw e;
    }
    // Assigned only after a successful start; the failure branch assigns it just long enough for
    // stopTunnel to close it.
    boxService = svc;
    running = true;
    lastError.set(null);

    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    NotificationBuilder b = new NotificationBuilder(this);
    b.contentTitle = NotificationBuilder.limitText("Swipe VPN");
    b.contentText = NotificationBuilder.limitText("Подключено");
    Notification base = b.notification;
    base.icon = android.R.drawable.ic_lock_lock;
    base.flags |= Notification.FLAG_ONGOING_EVENT;
    Notification notif = b.build();
    nm.notify(NOTIF_ID, notif);
    Log.i(TAG, "tunnel started");
  }

  /**
   * Each release step has its own catch, so a failing close of the service does not keep the
   * monitor command or the TUN close from running. running is not changed here; callers that end
   * the service clear it themselves.
   */
  public final synchronized void stopTunnel() {
    try {
      if (boxService != null) boxService.close();
    } catch (Throwable ignored) { }
    boxService = null;
    try {
      NetworkMonitor.execute(new MonitorCommand(2, null, 1));
    } catch (Throwable ignored) { }
    try {
      if (tunDescriptor != null) tunDescriptor.close();
    } catch (Throwable ignored) { }
    tunDescriptor = null;
  }

  // ===== PlatformInterface =====

  @Override public boolean usePlatformAutoDetectInterfaceControl() { return true; }

  @Override
  public void autoDetectInterfaceControl(int fd) {
    // Защищаем сокет, чтобы его трафик не попал обратно в TUN.
    boolean ok = protect(fd);
    // The result is only logged; a false return leaves the socket unprotected and libbox is not
    // told, since this method returns nothing.
    android.util.Log.d(TAG, "protect(" + fd + ")=" + ok);
  }

  @Override
  public int openTun(TunOptions trafficOptions) {
    // prepare returns non-null while VPN consent has not been granted; 0 is the failure value
    // here, as it is when establish fails.
    if (prepare(this) != null) {
      VpnLog.error("vpn permission missing");
      return 0;
    }
    Builder b = new Builder()
        .setSession("Swipe VPN")
        .setMtu(trafficOptions.getMTU() > 0 ? trafficOptions.getMTU() : 1400);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ForegroundHelper.configureBuilder(b);
    }

    boolean addressed = false;
    // Only IPv4 prefixes are read from the options; with none, a fixed /30 address is assigned so
    // the interface still has one.
    RoutePrefixIterator it = trafficOptions.getInet4Address();
    while (it.hasNext()) {
      RoutePrefix p = it.next();
      b.addAddress(p.address(), p.prefix());
      addressed = true;
    }
    if (!addressed) {
      b.addAddress("172.19.0.1", 30);
    }

    if (trafficOptions.getAutoRoute()) {
      // DNS из конфига, иначе 8.8.8.8; 1.1.1.1 добавляется всегда.
      try {
        String dnsServer = trafficOptions.getDNSServerAddress().getValue();
        if (dnsServer != null && !StringUtils.isBlank(dnsServer)) {
          b.addDnsServer(dnsServer);
        } else {
          b.addDnsServer("8.8.8.8");
        }
      } catch (Throwable ignored) {
        // A throw while reading the option takes the same fallback as a blank value.
        b.addDnsServer("8.8.8.8");
      }
      b.addDnsServer("1.1.1.1");
      // Only the IPv4 default route is added, and only when autoRoute is set; without it the TUN
      // gets no routes and no DNS servers here.
      b.addRoute("0.0.0.0", 0);
      // This app is excluded so its own traffic goes around the tunnel; a package that is not
      // installed is skipped instead of failing the build.
      try { b.addDisallowedApplication(getPackageName()); } catch (PackageManager.NameNotFoundException ignored) { }
      StringIterator it4 = trafficOptions.getExcludePackage();
      while (it4.hasNext()) {
        try { b.addDisallowedApplication(it4.next()); } catch (PackageManager.NameNotFoundException ignored) { }
      }
    }

    ParcelFileDescriptor fdObj = b.establish();
    if (fdObj == null) {
      VpnLog.error("vpn establish failed");
      return 0;
    }
    // Kept so stopTunnel can close it; the int returned to libbox is the same descriptor, still
    // owned by this ParcelFileDescriptor.
    tunDescriptor = fdObj;
    android.util.Log.i(TAG, "openTun fd=" + fdObj.getFd());
    return fdObj.getFd();
  }

  /**
   * Below API 29 owners are looked up through procfs, matching findConnectionOwner, which returns
   * -1 there because getConnectionOwnerUid exists only from API 29.
   */
  @Override public boolean useProcFS() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q; }

  @Override
  public int findConnectionOwner(int protocol, String srcAddress, int srcPort,
                                 String dstAddress, int dstPort) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return -1;
    try {
      ConnectivityManager cm = (ConnectivityManager)
          AppState.app.getSystemService(CONNECTIVITY_SERVICE);
      InetSocketAddress src = new InetSocketAddress(srcAddress, srcPort);
      InetSocketAddress dst = new InetSocketAddress(dstAddress, dstPort);
      return cm.getConnectionOwnerUid(protocol, src, dst);
    } catch (Throwable t) {
      // Any failure maps to -1, the same value returned for an unknown owner.
      return -1;
    }
  }

  @Override
  public void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
    // The listener argument is ignored; the one stored by startDefaultInterfaceMonitor is dropped.
    AppState.interfaceListener = null;
  }

  @Override
  public NetworkInterfaceIterator getInterfaces() {
    try {
      ConnectivityManager cm = (ConnectivityManager)
          AppState.app.getSystemService(CONNECTIVITY_SERVICE);
      Network[] networks = cm.getAllNetworks();
      java.util.Enumeration<java.net.NetworkInterface> jIfaceEnum =
          java.net.NetworkInterface.getNetworkInterfaces();
      java.util.List<java.net.NetworkInterface> jIfaces =
          Collections.list(jIfaceEnum);
      java.util.List<io.nekohasekai.libbox.NetworkInterface> result =
          new java.util.ArrayList<>();
      // Each system network is matched by interface name to a java.net interface for its index,
      // MTU, addresses and flags; networks without capabilities, link properties or a matching
      // interface are left out.
      for (Network network : networks) {
        // VPN-сети пропускаем.
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue;
        LinkProperties lp = cm.getLinkProperties(network);
        if (lp == null) continue;
        io.nekohasekai.libbox.NetworkInterface netInterface =
            new io.nekohasekai.libbox.NetworkInterface();
        netInterface.setName(lp.getInterfaceName());
        java.net.NetworkInterface jIface = null;
        for (java.net.NetworkInterface javaIface : jIfaces) {
          if (javaIface.getName().equals(netInterface.getName())) {
            jIface = javaIface;
            break;
          }
        }
        if (jIface == null) continue;
        netInterface.setIndex(jIface.getIndex());
        try {
          netInterface.setMTU(jIface.getMTU());
        } catch (Throwable ignored) { }
        // Тип интерфейса для libbox: 0 — Wi-Fi, 1 — сотовая, 2 — Ethernet, 3 — прочее.
        int netType;
        // The checks run in order, so a network reporting both Wi-Fi and cellular transports gets
        // type 0.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          netType = 0;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          netType = 1;
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          netType = 2;
        } else {
          netType = 3;
        }
        netInterface.setType(netType);
        java.util.List<String> dnsList = new java.util.ArrayList<>();
        for (java.net.InetAddress address : lp.getDnsServers()) {
          String hostAddr = address.getHostAddress();
          if (hostAddr != null) dnsList.add(hostAddr);
        }
        netInterface.setDNSServer(new InterfaceIteratorAdapter(dnsList.iterator(), 1));
        java.util.List<String> addrList = new java.util.ArrayList<>();
        for (java.net.InterfaceAddress addr : jIface.getInterfaceAddresses()) {
          String str;
          if (addr.getAddress() instanceof Inet6Address) {
            Inet6Address inet6Address = (Inet6Address) addr.getAddress();
            str = InetAddress.getByAddress(inet6Address.getAddress()).getHostAddress()
                + "/" + addr.getNetworkPrefixLength();
          } else {
            str = addr.getAddress().getHostAddress() + "/" + addr.getNetworkPrefixLength();
          }
          addrList.add(str);
        }
        netInterface.setAddresses(new InterfaceIteratorAdapter(addrList.iterator(), 1));
        int flags = 0;
        // Up and running are set only for networks with the internet capability; others carry just
        // the loopback, point-to-point and multicast bits that apply.
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
          flags |= OsConstants.IFF_UP | OsConstants.IFF_RUNNING;
        }
        if (jIface.isLoopback()) flags |= OsConstants.IFF_LOOPBACK;
        if (jIface.isPointToPoint()) flags |= OsConstants.IFF_POINTOPOINT;
        if (jIface.supportsMulticast()) flags |= OsConstants.IFF_MULTICAST;
        netInterface.setFlags(flags);
        // A network counts as metered whenever it lacks NOT_METERED.
        netInterface.setMetered(!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
        result.add(netInterface);
      }
      android.util.Log.d(TAG, "getInterfaces count=" + result.size());
      return new InterfaceIteratorAdapter(result.iterator(), 0);
    } catch (Throwable t) {
      // Checked exceptions from the java.net calls are rethrown as they are, without wrapping.
      throw sneakyRethrow(t);
    }
  }

  @Override public boolean underNetworkExtension() { return false; }
  @Override public boolean includeAllNetworks() { return false; }

  @Override
  public void clearDNSCache() {
  }

  @Override
  public void sendNotification(io.nekohasekai.libbox.Notification notification) {
  }

  @Override
  public LocalDNSTransport localDNSTransport() {
    return AppState.localDNSTransport;
  }

  @Override
  public void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) {
    try {
      // Stored before any early return, so closeDefaultInterfaceMonitor can clear it even when no
      // default network is known.
      AppState.interfaceListener = listener;
      Network network = AppState.defaultNetwork;
      if (network == null) {
        // An empty name with index -1 is reported when AppState holds no default network.
        listener.updateDefaultInterface("", -1, false, false);
        return;
      }
      ConnectivityManager cm = (ConnectivityManager)
          AppState.app.getSystemService(CONNECTIVITY_SERVICE);
      LinkProperties lp = cm.getLinkProperties(network);
      if (lp == null) {
        listener.updateDefaultInterface("", -1, false, false);
        return;
      }
      String ifaceName = lp.getInterfaceName();
      // Polls up to 10 times at 50 ms, so this call can block its thread for about half a second;
      // a null name makes getByName throw, which is caught, so that case also ends with the empty
      // report.
      int retries = 10;
      while (retries-- > 0) {
        try {
          java.net.NetworkInterface iface = java.net.NetworkInterface.getByName(ifaceName);
          if (iface != null) {
            listener.updateDefaultInterface(ifaceName, iface.getIndex(), false, false);
            return;
          }
        } catch (Exception ignored) { }
        Thread.sleep(50);
      }
      listener.updateDefaultInterface("", -1, false, false);
    } catch (Throwable t) {
      // An interrupted sleep also lands here and is rethrown unchanged.
      throw sneakyRethrow(t);
    }
  }

  @Override public void writeLog(String logText) { android.util.Log.i(TAG, logText); }

  @Override
  public WIFIState readWIFIState() {
    return null;
  }

  @Override
  public StringIterator systemCertificates() {
    // Each call returns a fresh AppState as the iterator.
    return new AppState();
  }

  @Override
  public int uidByPackageName(String packageName) {
    try {
      PackageManager pm = getPackageManager();
      int uid;
      // From API 33 the PackageInfoFlags overload is used, older releases take int flags; an
      // unknown package throws NameNotFoundException in both and is reported as -1.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        uid = pm.getPackageUid(packageName, PackageManager.PackageInfoFlags.of(0));
      } else {
        uid = pm.getPackageUid(packageName, 0);
      }
      return uid;
    } catch (PackageManager.NameNotFoundException nf) {
      return -1;
    }
  }

  @Override
  public String packageNameByUid(int uid) {
    String[] pkgs = getPackageManager().getPackagesForUid(uid);
    if (pkgs != null && pkgs.length != 0) {
      // Several packages can share a uid and only the first is returned; no match, or a null first
      // entry, gives an empty string.
      String first = pkgs[0];
      if (first == null) first = "";
      return first;
    }
    return "";
  }

  // Пробрасывает проверяемое исключение без объявления throws.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
