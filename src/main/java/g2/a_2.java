package g2;

import kotlin.coroutines.Continuation;

/** Names kotlin.coroutines.Continuation. */
public interface a_2 extends Continuation {
}
