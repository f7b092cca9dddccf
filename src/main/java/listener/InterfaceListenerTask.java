package listener;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import kotlin.coroutines.Continuation;

/**
 * Reports to libbox's listener; kind 1 reports that there is no default interface.
 */
public final class InterfaceListenerTask extends w1.c_2 implements b2.p_2 {

    public final InterfaceUpdateListener listener;
    public final int kind;

    public InterfaceListenerTask(InterfaceUpdateListener listener, Continuation completion, int kind) {
        super(completion);
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InterfaceListenerTask(listener, completion, kind);
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((InterfaceListenerTask) create(scope, (Continuation) completion)).l(r1.h_2.a);
    }

    @Override
    public final Object l(Object result) {
        r1.a_2.q(result);
        listener.updateDefaultInterface("", -1, false, false);
        return r1.h_2.a;
    }
}
