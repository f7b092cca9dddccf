/*
 * Builds the TUN options straight from the tun inbound's JSON and the dns section given to its
 * constructor, whereas in libbox TunOptions is an interface that the Go engine implements and
 * hands to openTun.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stand-in for libbox's TunOptions, read from the config's tun inbound and its dns section. */
public final class TunOptions {

    private final JSONObject inbound;
    private final JSONObject dns;

    public TunOptions(JSONObject inbound, JSONObject dns) {
        this.inbound = inbound;
        this.dns = dns;
    }

    public int getMTU() {
        return inbound.optInt("mtu");
    }

    public boolean getAutoRoute() {
        return inbound.optBoolean("auto_route");
    }

    /** The inbound's inet4_address, a string or an array of "a.b.c.d/n". */
    public RoutePrefixIterator getInet4Address() {
        Iterator<String> prefixes = strings("inet4_address").iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return prefixes.hasNext();
            }

            @Override
            public RoutePrefix next() {
                String[] parts = prefixes.next().split("/");
                return new RoutePrefix(parts[0], Integer.parseInt(parts[1]));
            }
        };
    }

    public StringIterator getExcludePackage() {
        List<String> packages = strings("exclude_package");
        Iterator<String> it = packages.iterator();
        return new StringIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public String next() {
                return it.next();
            }

            @Override
            public int len() {
                return packages.size();
            }
        };
    }

    /** The address of the first dns server when it is a plain IP address, else blank. */
    public StringBox getDNSServerAddress() {
        JSONArray servers = dns != null ? dns.optJSONArray("servers") : null;
        JSONObject first = servers != null ? servers.optJSONObject(0) : null;
        String address = first != null ? first.optString("address") : "";
        boolean plain = address.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F]*:[0-9a-fA-F:.]*");
        return new StringBox(plain ? address : "");
    }

    private List<String> strings(String key) {
        List<String> values = new ArrayList<>();
        JSONArray array = inbound.optJSONArray(key);
        if (array == null && inbound.has(key)) {
            values.add(inbound.optString(key));
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
