package u1;

import kotlin.coroutines.Continuation;

/** Names the continuation that suspendCoroutine hands out; resumeWith goes on to it. */
public final class j_2 {

    public final Continuation delegate;

    public j_2(Continuation delegate) {
        this.delegate = delegate;
    }

    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }
}
