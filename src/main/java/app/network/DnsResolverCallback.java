/*
 * Bridges Android DnsResolver callbacks into an ExchangeContext and wakes the coroutine waiting on
 * the lookup. The resolver calls onAnswer or onError. Each reports to the context either a success
 * payload, an rcode or an errno, and then resumes the stored continuation so the suspended caller
 * can go on. The kind fixed at construction decides which answer shape onAnswer casts to.
 */
package app.network;

import android.net.DnsResolver;
import android.system.ErrnoException;

import io.nekohasekai.libbox.ExchangeContext;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

/**
 * Kind 0 expects raw answer bytes, any other kind a collection of addresses; each handled path
 * ends by resuming the waiting continuation with Unit.INSTANCE.
 */
public final class DnsResolverCallback implements DnsResolver.Callback {

    public final int kind;
    public final ExchangeContext context;
    /**
     * Resumed only after the context has been updated, so the outcome travels through the context
     * while the resume value is always Unit.
     */
    public final Continuation continuation;

    public DnsResolverCallback(ExchangeContext exchangeContext, Continuation pendingContinuation, int kind) {
        this.kind = kind;
        this.context = exchangeContext;
        this.continuation = pendingContinuation;
    }

    @Override
    public void onAnswer(Object answer, int rcode) {
        switch (kind) {
            case 0: {
                byte[] rawAnswer = (byte[]) answer;
                // The getClass call is a null check: a null answer throws here, before either the
                // context or the continuation is touched.
                rawAnswer.getClass();
                ExchangeContext exchangeContext = context;
                // An rcode of 0 (NOERROR) passes the bytes through untouched. Any nonzero rcode,
                // for example 3 (NXDOMAIN), is reported as a bare error code and the bytes are
                // dropped.
                if (rcode == 0) {
                    exchangeContext.rawSuccess(rawAnswer);
                } else {
                    exchangeContext.errorCode(rcode);
                }
                continuation.resumeWith(Unit.INSTANCE);
                return;
            }
            default: {
                Collection<InetAddress> collection = (Collection) answer;
                collection.getClass();
                ExchangeContext exchangeContext = context;
                if (rcode == 0) {
                    // Addresses whose host string is null are skipped before the list goes to
                    // joinToString with "\n".
                    ArrayList arrayList = new ArrayList();
                    for (InetAddress inetAddress : collection) {
                        String hostAddress = inetAddress.getHostAddress();
                        if (hostAddress != null) {
                            arrayList.add(hostAddress);
                        }
                    }
                    exchangeContext.success(CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null));
                } else {
                    exchangeContext.errorCode(rcode);
                }
                continuation.resumeWith(Unit.INSTANCE);
                return;
            }
        }
    }

    @Override
    public void onError(DnsResolver.DnsException dnsException) {
        dnsException.getClass();
        ExchangeContext exchangeContext = context;
        switch (kind) {
            case 1: {
                Throwable cause = dnsException.getCause();
                // An errno carried as the cause is forwarded unchanged. Any other failure is
                // flattened to error code 3, and exceptions thrown by that errorCode call are
                // swallowed so the continuation is still resumed; the errnoCode call has no such
                // guard.
                if (cause instanceof ErrnoException) {
                    exchangeContext.errnoCode(((ErrnoException) cause).errno);
                    continuation.resumeWith(Unit.INSTANCE);
                } else {
                    try {
                        exchangeContext.errorCode(3);
                    } catch (Throwable ignored) {
                    }
                    continuation.resumeWith(Unit.INSTANCE);
                }
                return;
            }
            default: {
                // Every kind other than 1 gets the same errno-or-3 mapping as the branch above.
                Throwable cause = dnsException.getCause();
                if (cause instanceof ErrnoException) {
                    exchangeContext.errnoCode(((ErrnoException) cause).errno);
                    continuation.resumeWith(Unit.INSTANCE);
                } else {
                    try {
                        exchangeContext.errorCode(3);
                    } catch (Throwable ignored) {
                    }
                    continuation.resumeWith(Unit.INSTANCE);
                }
                return;
            }
        }
    }
}
