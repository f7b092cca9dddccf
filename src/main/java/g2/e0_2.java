package g2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Names kotlinx.coroutines.Dispatchers: c is IO. */
public final class e0_2 {
    public static final CoroutineDispatcher c = Dispatchers.getIO();
}
