package app.network;

/**
 * Saved state for AppState.release; each resumption re-enters release with this same object.
 */
public final class ReleaseContinuation extends w1.c_2 {

    public final AppState owner;
    public Object result;
    public int label;

    public ReleaseContinuation(AppState appState, w1.c_2 completion) {
        super(completion);
        this.owner = appState;
    }

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Marks the call as a resumption.
        label |= Integer.MIN_VALUE;
        return owner.release(this);
    }
}
