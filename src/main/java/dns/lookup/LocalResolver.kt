/*
 * Adapts libbox's local DNS interface to Android's resolver by running each request as a coroutine
 * in DnsLookupCoroutine and blocking libbox's calling thread until it finishes.
 */
package dns.lookup

import android.os.Build
import io.nekohasekai.libbox.ExchangeContext
import io.nekohasekai.libbox.LocalDNSTransport
import kotlinx.coroutines.runBlocking

/** libbox's local DNS over Android's DnsResolver; each call runs to its end on the calling thread. */
class LocalResolver : LocalDNSTransport {
    // DnsResolver.rawQuery exists from API 29.
    override fun raw() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun exchange(context: ExchangeContext, message: ByteArray) =
        runBlocking { DnsLookupCoroutine().exchange(context, message) }

    /**
     * Passes domain before network, the reverse of this method's own order.
     */
    override fun lookup(context: ExchangeContext, network: String, domain: String) =
        runBlocking { DnsLookupCoroutine().lookup(context, domain, network) }
}
