package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

public final class ForegroundHelper {
    private static final int NOTIF_ID = 42;

    /** API 34 on: the type must be the one the manifest declares for the service. */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }

    /** API 29 on. */
    public static void configureBuilder(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
