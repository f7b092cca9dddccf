/*
 * Lets Java code run a suspend task synchronously, blocking the calling thread until the task
 * completes.
 */
package monitor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

public final class NetworkMonitor {
    /** Runs the task to its end on the calling thread. */
    public static Object execute(Function2 task) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, task);
        } catch (InterruptedException e) {
            // Rethrows the InterruptedException itself without a checked declaration, since the
            // generic cast is erased.
            throw NetworkMonitor.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
