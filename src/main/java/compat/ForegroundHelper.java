/*
 * Wraps two platform calls that exist only on newer API levels.
 */
package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

import com.tellatix.tellatix.TellaTixService;

public final class ForegroundHelper {
    /** API 34 on: the type must be the one the manifest declares for the service. */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(TellaTixService.NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }

    /** API 29 on. */
    public static void configureBuilder(VpnService.Builder builder) {
        // Marks the VPN network as unmetered, so the system does not apply metered-network rules
        // to traffic through it.
        builder.setMetered(false);
    }
}
