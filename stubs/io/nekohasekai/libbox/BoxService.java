package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for libbox's BoxService: at start it does the engine's part toward the platform, opening
 * the TUN of the config's tun inbound, finding the route's final outbound and following the default
 * interface; it moves no traffic.
 */
public final class BoxService {

    private final JSONObject config;
    private final PlatformInterface platform;
    public String interfaceName;
    public int interfaceIndex = -1;
    private final InterfaceUpdateListener listener = (name, index, expensive, constrained) -> {
        interfaceName = name;
        interfaceIndex = index;
    };

    BoxService(JSONObject config, PlatformInterface platform) {
        this.config = config;
        this.platform = platform;
    }

    public void start() throws Exception {
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if ("tun".equals(inbound.optString("type"))
                    && platform.openTun(new TunOptions(inbound, config.optJSONObject("dns"))) == 0) {
                throw new Exception("open tun: no descriptor");
            }
        }
        // The route's final outbound is looked up after the inbounds have started.
        JSONObject route = config.optJSONObject("route");
        String last = route != null ? route.optString("final") : "";
        JSONArray outbounds = config.optJSONArray("outbounds");
        boolean found = last.isEmpty();
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            found |= last.equals(outbounds.getJSONObject(i).optString("tag"));
        }
        if (!found) {
            throw new Exception("outbound not found: " + last);
        }
        platform.startDefaultInterfaceMonitor(listener);
    }

    public void close() {
        platform.closeDefaultInterfaceMonitor(listener);
    }
}
