/*
 * Suspends until NetworkEventLoop completes the ScopeEvent with the current or next default
 * network.
 */
package app.network

import android.net.Network

/** The default network, waiting for the event loop to know one. */
object DefaultNetworkListener {
    suspend fun get(): Network {
        val event = ScopeEvent()
        NetworkEventLoop.channel.send(event)
        return event.deferred.await() as Network
    }
}
