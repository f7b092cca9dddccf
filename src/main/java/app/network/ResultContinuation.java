package app.network;

/**
 * Saved state for NetworkEventLoop.process; each resumption re-enters process with this same
 * object.
 */
public final class ResultContinuation extends w1.c_2 {

    public final NetworkEventLoop delegate;
    public Object result;
    public int label;
    public ScopeEvent owner;
    public int count;

    public ResultContinuation(NetworkEventLoop eventLoop, w1.c_2 completion) {
        super(completion);
        this.delegate = eventLoop;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        label |= Integer.MIN_VALUE;
        return delegate.process(this);
    }
}
