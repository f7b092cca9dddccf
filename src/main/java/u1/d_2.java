package u1;

import kotlin.coroutines.Continuation;

/** Names kotlin.coroutines.Continuation. */
public interface d_2 extends Continuation {
}
