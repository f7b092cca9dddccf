package u1;

import kotlin.coroutines.CoroutineContext;

/** Names kotlin.coroutines.CoroutineContext. */
public interface h_2 extends CoroutineContext {
}
