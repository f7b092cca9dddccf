package g2;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** Names kotlinx.coroutines.GlobalScope: f is its instance, with an empty context. */
public final class n0 implements CoroutineScope {

    public static final n0 f = new n0();

    @Override
    public CoroutineContext getCoroutineContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
