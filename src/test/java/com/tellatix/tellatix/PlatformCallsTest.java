/*
 * Compares the service's platform callbacks with what Robolectric's shadowed Android services
 * report for the same input. JUnit makes a new instance for each test, so every test gets a
 * freshly created TellaTixService and its own ConnectivityManager. Each test sets up the shadows
 * first and then calls the service. The certificate test registers a provider whose AndroidCAStore
 * holds one JDK certificate. It removes that provider in a finally block, because
 * java.security.Security is shared by the whole JVM.
 */
package com.tellatix.tellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.system.OsConstants;

import com.android.internal.org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {

    private final TellaTixService service = Robolectric.buildService(TellaTixService.class).create().get();
    private final ConnectivityManager cm =
            (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Marks a network with one transport plus INTERNET, so the transport alone tells the networks
     * apart.
     */
    private static NetworkCapabilities capabilities(int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        return caps;
    }

    @Test
    public void interfacesAreTheNonVpnNetworksWithLinkProperties() throws Exception {
        assertFalse(service.getInterfaces().hasNext());

        // Every network gets link properties named lo, so the name resolves to the host's real
        // loopback interface. Indexing networks[1] below needs the shadow to list at least two
        // networks.
        Network[] networks = cm.getAllNetworks();
        LinkProperties loopback = new LinkProperties();
        loopback.setInterfaceName("lo");
        for (Network network : networks) {
            shadowOf(cm).setLinkProperties(network, loopback);
        }
        shadowOf(cm).setNetworkCapabilities(networks[0], capabilities(NetworkCapabilities.TRANSPORT_ETHERNET));
        shadowOf(cm).setNetworkCapabilities(networks[1], capabilities(NetworkCapabilities.TRANSPORT_VPN));

        NetworkInterfaceIterator found = service.getInterfaces();
        NetworkInterface lo = found.next_2();
        assertFalse(found.hasNext());
        assertEquals("lo", lo.getName());
        // This check needs a host whose loopback interface is named lo.
        assertEquals(java.net.NetworkInterface.getByName("lo").getIndex(), lo.getIndex());
        // The one interface left is networks[0], the Ethernet network, because networks[1] is
        // marked VPN and must be dropped.
        assertEquals(2, lo.getType());
        // The flags must match exactly, so any further flag the service sets fails this check.
        assertEquals(OsConstants.IFF_UP | OsConstants.IFF_RUNNING | OsConstants.IFF_LOOPBACK, lo.getFlags());
        List<String> addresses = new ArrayList<>();
        for (StringIterator it = lo.getAddresses(); it.hasNext(); ) {
            addresses.add(it.next());
        }
        assertTrue(addresses.toString(), addresses.contains("127.0.0.1/8"));
    }

    @Test
    public void packagesMapToUidsAndBack() {
        // An unknown package gives -1, and a uid with no package gives an empty string rather than
        // null. The test takes uid + 1 to have no package.
        int uid = service.uidByPackageName(service.getPackageName());
        assertEquals(service.getApplicationInfo().uid, uid);
        assertEquals(-1, service.uidByPackageName("no.such.app"));
        assertEquals(service.getPackageName(), service.packageNameByUid(uid));
        assertEquals("", service.packageNameByUid(uid + 1));
    }

    @Test
    public void connectionOwnerIsTheConnectivityManagersAnswer() {
        // The expected owner is the shadow's own answer for the same protocol and endpoints.
        int owner = cm.getConnectionOwnerUid(6, new InetSocketAddress("127.0.0.1", 40000),
                new InetSocketAddress("127.0.0.1", 443));
        assertEquals(owner, service.findConnectionOwner(6, "127.0.0.1", 40000, "127.0.0.1", 443));
    }

    @Test
    public void systemCertificatesAreThoseOfAndroidCAStoreAsPem() throws Exception {
        // Loads the JDK's cacerts from java.home. A null password skips the integrity check, and
        // an empty store would make nextElement throw.
        KeyStore jdk = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib/security/cacerts"))) {
            jdk.load(in, null);
        }
        // Set before the provider is registered, because CaStoreSpi reads it on every load.
        CaStoreSpi.certificate = jdk.getCertificate(jdk.aliases().nextElement());
        // addProvider appends at the lowest priority, so this store is used only while no earlier
        // provider offers AndroidCAStore.
        Security.addProvider(new Provider("TestCaStore", "1", "AndroidCAStore over one JDK certificate") {
            {
                put("KeyStore.AndroidCAStore", CaStoreSpi.class.getName());
            }
        });
        try {
            StringIterator pems = service.systemCertificates();
            assertEquals(1, pems.len());
            String pem = pems.next();
            assertFalse(pems.hasNext());
            // Round trip: the PEM must parse back to a certificate equal to the one put in the
            // store.
            Certificate read = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n"));
            assertEquals(CaStoreSpi.certificate, read);
        } finally {
            Security.removeProvider("TestCaStore");
        }
    }

    /** Stands in for Android's AndroidCAStore: a store that holds one certificate. */
    public static final class CaStoreSpi extends BcKeyStoreSpi.Std {
        /**
         * Static because the provider creates CaStoreSpi by class name, so nothing can be passed
         * to it. It must be set before the store is loaded.
         */
        static Certificate certificate;

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            super.engineLoad(stream, password);
            try {
                // Added after the base load, so every load ends up holding this certificate under
                // the alias jdk.
                engineSetCertificateEntry("jdk", certificate);
            } catch (KeyStoreException e) {
                // engineLoad may throw only IOException here, so the KeyStoreException is wrapped.
                throw new IOException(e);
            }
        }
    }
}
