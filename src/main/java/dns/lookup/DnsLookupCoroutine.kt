/*
 * Resolves DNS for a caller-supplied ExchangeContext over the current default network, and can
 * also pass a found interface to an InterfaceUpdateListener when run as a coroutine body. On
 * Android Q and later, lookup and exchange go through the platform DnsResolver and suspend until
 * DnsResolverCallback resumes them. Before Q, lookup resolves synchronously and answers the
 * context directly.
 */
package dns.lookup

import android.net.DnsResolver
import android.os.Build
import android.os.CancellationSignal
import io.nekohasekai.libbox.ExchangeContext
import io.nekohasekai.libbox.InterfaceUpdateListener
import java.net.UnknownHostException
import java.util.ArrayList
import app.network.AppState
import app.network.DefaultNetworkListener
import app.network.DnsResolverCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

/**
 * The invoke path needs a non-null listener; the completion argument is accepted but never stored.
 */
@Suppress("RedundantSuspendModifier")
class DnsLookupCoroutine(
    private val listener: InterfaceUpdateListener? = null,
    private val name: String? = null,
    private val index: Int = 0,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    // InterfaceUpdater launches it to report the interface it found.
    override suspend fun invoke(scope: CoroutineScope) = processInterface(listener!!, name, index)

    suspend fun processInterface(
        listener: InterfaceUpdateListener, result: String?, index: Int
    ) {
        // runCatching drops any exception thrown by the listener, so a failed update does not end
        // the coroutine.
        runCatching {
            listener.updateDefaultInterface(result, index, false, false)
        }
    }

    suspend fun lookup(exchange: ExchangeContext?, domain: String?, strategy: String?) {
        // Waits for the default network when none is known yet
        val network = AppState.defaultNetwork ?: DefaultNetworkListener.get()
        // Before Q, Network.getAllByName does a blocking lookup, and the strategy argument is not
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val results = try {
                network.getAllByName(domain)
            } catch (e: UnknownHostException) {
                // An unknown host ends the lookup with error code 3, and success is never called.
                exchange!!.errorCode(3)
                return
            }
            val returnList = ArrayList<String?>()
            for (address in results) {
                // Addresses whose hostAddress is null are skipped rather than added as null.
                returnList.add(address.hostAddress ?: continue)
            }
            // Two resolved addresses become one string with a single newline between them.
            exchange!!.success(returnList.joinToString("\n"))
            return
        }
        suspendCoroutine<Unit> { continuation ->
            val signal = CancellationSignal()
            // The cancel hook is registered before the query starts, so cancelling the exchange
            // also cancels the resolver request.
            exchange!!.onCancel(signal::cancel)
            val callback = DnsResolverCallback(exchange, continuation, 1)
            // Only the strategy's last character counts: a strategy ending in "4" asks for A
            // records, one ending in "6" asks for AAAA records, and anything else asks without a
            // record type.
            val type = when {
                strategy!!.endsWith("4") -> DnsResolver.TYPE_A
                strategy.endsWith("6") -> DnsResolver.TYPE_AAAA
                else -> null
            }
            if (type != null) {
                DnsResolver.getInstance().query(
                    network,
                    domain!!,
                    type,
                    DnsResolver.FLAG_EMPTY,
                    Dispatchers.IO.asExecutor(),
                    signal,
                    callback
                )
            } else {
                // No address family requested: query without a record type
                DnsResolver.getInstance().query(
                    network,
                    domain!!,
                    DnsResolver.FLAG_EMPTY,
                    Dispatchers.IO.asExecutor(),
                    signal,
                    callback
                )
            }
        }
    }

    /**
     * Sends the caller's DNS message unchanged through rawQuery on the default network.
     */
    suspend fun exchange(exchange: ExchangeContext, message: ByteArray) {
        val network = AppState.defaultNetwork ?: DefaultNetworkListener.get()
        // Resumed by DnsResolverCallback of kind 0 with the raw answer.
        suspendCoroutine<Unit> { continuation ->
            val signal = CancellationSignal()
            exchange.onCancel(signal::cancel)
            DnsResolver.getInstance().rawQuery(
                network,
                message,
                DnsResolver.FLAG_EMPTY,
                Dispatchers.IO.asExecutor(),
                signal,
                DnsResolverCallback(exchange, continuation, 0)
            )
        }
    }
}
